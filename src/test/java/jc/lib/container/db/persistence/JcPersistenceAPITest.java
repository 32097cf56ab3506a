/*
 * Drives JcPersistenceAPI against a fresh unnamed H2 database per test. The tests cover saving and
 * reloading by id, a reference cycle, saving from a collection and from an Iterable, where-clause
 * queries, deletion, and rejection of an unannotated class. Most tests call reset before loading,
 * and the tests expect a new object to be built from the rows afterwards.
 */
package jc.lib.container.db.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jc.lib.container.db.JcDb;
import jc.lib.container.db.persistence.connectors.JcPaDbConnector;
import jc.lib.container.db.persistence.interfaces.JcPaClass;
import jc.lib.container.db.persistence.util.JcPAActionBeforeSaveIf;

class JcPersistenceAPITest {
	@JcPaClass
	static class Author {
		int		mId;
		String	mName;
		int		mBorn;
	}

	@JcPaClass
	static class Book implements JcPAActionBeforeSaveIf {
		int					mId;
		String				mTitle;
		String				mShelfMark;
		double				mPrice;
		boolean				mInPrint;
		Author				mAuthor;
		/**
		 * Transient, so ClassDescription skips it; a Thread field would otherwise have no column
		 * kind.
		 */
		transient Thread	mNotStored;

		@Override
		public void beforeSave(final JcPersistenceAPI pApi) {
			mShelfMark = mTitle.toUpperCase();
		}
	}

	@JcPaClass
	static class Shelf {
		int			mId;
		List<Book>	mBooks	= new ArrayList<>();
	}

	/** saved books are reached only by iterating it */
	@JcPaClass
	static class Pile implements Iterable<Book> {
		int						mId;
		transient List<Book>	mBooks	= new ArrayList<>();

		@Override
		public Iterator<Book> iterator() {
			return mBooks.iterator();
		}
	}

	@JcPaClass
	static class Node {
		int		mId;
		String	mName;
		Node	mNext;
	}

	static class NotAnnotated {
		int mId;
	}

	private JcPersistenceAPI mApi;

	@BeforeEach
	void openFreshDatabase() throws Exception {
		// an unnamed in-memory database belongs to its one connection
		mApi = new JcPersistenceAPI(new JcPaDbConnector(new JcDb("jdbc:h2:mem:", "sa", "")));
	}

	private static Author author(final String pName, final int pBorn) {
		final Author a = new Author();
		a.mName = pName;
		a.mBorn = pBorn;
		return a;
	}

	private static Book book(final String pTitle, final Author pAuthor) {
		final Book b = new Book();
		b.mTitle = pTitle;
		b.mPrice = 12.5;
		b.mInPrint = true;
		b.mAuthor = pAuthor;
		return b;
	}

	@Test
	void savesGraphAndLoadsItBackById() throws Exception {
		final Author ann = author("Ann", 1970);
		final Shelf shelf = new Shelf();
		shelf.mBooks.add(book("Two", ann));
		shelf.mBooks.add(book("One", ann));
		assertTrue(mApi.save(shelf));
		// Ids were assigned during save, including those of the author and books reached from the
		// shelf.
		assertTrue(shelf.mId > 0 && ann.mId > 0 && shelf.mBooks.get(0).mId > 0);

		mApi.reset();
		final Shelf loaded = mApi.loadInstance(Shelf.class, shelf.mId);
		assertNotSame(shelf, loaded);
		assertEquals(2, loaded.mBooks.size());
		// List order survives: "Two" was added first and is still first, though the titles sort
		// the other way.
		final Book two = loaded.mBooks.get(0);
		assertEquals("Two", two.mTitle);
		// "TWO" was set by beforeSave before the row was written.
		assertEquals("TWO", two.mShelfMark);
		assertEquals(12.5, two.mPrice);
		assertTrue(two.mInPrint);
		assertEquals("Ann", two.mAuthor.mName);
		assertEquals(1970, two.mAuthor.mBorn);
		assertEquals("One", loaded.mBooks.get(1).mTitle);
		// One author row yields one object shared by both books.
		assertSame(two.mAuthor, loaded.mBooks.get(1).mAuthor);

		// Without a reset the same object comes back, and its list is not filled twice.
		assertSame(loaded, mApi.loadInstance(Shelf.class, shelf.mId));
		assertEquals(2, loaded.mBooks.size());
		// The next id has no row, so loading yields null.
		assertNull(mApi.loadInstance(Shelf.class, shelf.mId + 1));
	}

	@Test
	void savesAndLoadsReferenceCycle() throws Exception {
		final Node a = new Node();
		final Node b = new Node();
		a.mName = "a";
		b.mName = "b";
		a.mNext = b;
		b.mNext = a;
		mApi.save(a);

		mApi.reset();
		final Node loaded = mApi.loadInstance(Node.class, a.mId);
		assertEquals("b", loaded.mNext.mName);
		// The cycle closes on the same object, not on a second copy.
		assertSame(loaded, loaded.mNext.mNext);
	}

	@Test
	void savesItemsOfCollectionAndOfIterable() throws Exception {
		assertTrue(mApi.saveItems(List.of(author("Ann", 1970), author("Bob", 1940))));
		mApi.reset();
		final ArrayList<Author> all = mApi.loadInstances(Author.class);
		// A fresh database assigns ids 1 and 2; names are compared as a set, so which author got
		// which id does not matter.
		assertEquals(List.of(1, 2), List.of(all.get(0).mId, all.get(1).mId));
		assertEquals(Set.of("Ann", "Bob"), Set.of(all.get(0).mName, all.get(1).mName));

		final Pile pile = new Pile();
		pile.mBooks.add(book("Three", author("Cy", 1980)));
		assertTrue(mApi.save(pile));
		mApi.reset();
		assertEquals("Cy", mApi.loadInstance(Book.class, pile.mBooks.get(0).mId).mAuthor.mName);
	}

	@Test
	void queriesByWhereClauseAndLoadsAll() throws Exception {
		mApi.save(author("Ann", 1970), author("Bob", 1940), author("Cy", 1980));
		mApi.reset();
		// Bob fails mBorn > 1950 and Ann fails the name test, leaving Cy.
		final ArrayList<Author> found = mApi.loadInstances(Author.class, "mBorn > ? AND mName <> ?", "1950", "Ann");
		assertEquals(1, found.size());
		assertEquals("Cy", found.get(0).mName);
		// Ann and Bob both match, and the test expects the single-result form to return the same
		// object as the first list entry.
		assertSame(mApi.loadInstances(Author.class, "mBorn < ?", "1975").get(0), mApi.loadInstance(Author.class, "mBorn < ?", "1975"));
		assertNull(mApi.loadInstance(Author.class, "mName = ?", "Nobody"));
		assertEquals(3, mApi.loadInstances(Author.class).size());
	}

	@Test
	void deletesStoredObjectOnly() throws Exception {
		final Author ann = author("Ann", 1970);
		mApi.save(ann);
		assertTrue(mApi.delete(ann));
		mApi.reset();
		assertNull(mApi.loadInstance(Author.class, ann.mId));
		// An object never saved matches no row, so delete reports false.
		assertFalse(mApi.delete(author("Never", 2000)));
	}

	@Test
	void refusesUnannotatedClass() {
		assertThrows(IllegalArgumentException.class, () -> mApi.save(new NotAnnotated()));
	}
}
