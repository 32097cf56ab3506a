/*
 * Runs the persistence API end to end against a named in-memory H2 database. It builds a library
 * of three books by one author and saves the whole graph with one call. It then calls reset, reads
 * the library back by id, queries books by year, deletes one book and lists the rest.
 */
import java.util.ArrayList;
import java.util.List;

import jc.lib.container.db.JcDb;
import jc.lib.container.db.persistence.JcPersistenceAPI;
import jc.lib.container.db.persistence.connectors.JcPaDbConnector;
import jc.lib.container.db.persistence.interfaces.JcPaClass;
import jc.lib.container.db.persistence.util.JcPAActionBeforeSaveIf;

/**
 * Saves a few objects to an in-memory H2 database, reads them back, queries and deletes.
 */
public class Example {
	@JcPaClass
	static class Author {
		int		mId;
		String	mName;

		@Override
		public String toString() {
			return mName + " #" + mId;
		}
	}

	@JcPaClass
	static class Book implements JcPAActionBeforeSaveIf {
		int		mId;
		String	mTitle;
		int		mYear;
		Author	mAuthor;
		String	mLabel;

		@Override
		public void beforeSave(final JcPersistenceAPI pApi) {
			// Runs before the book is written, so the stored label always matches the title and
			// year at save time, e.g. "Rivers (1999)".
			mLabel = mTitle + " (" + mYear + ")";
		}

		@Override
		public String toString() {
			return mLabel + " by " + mAuthor;
		}
	}

	@JcPaClass
	static class Library {
		int			mId;
		List<Book>	mBooks	= new ArrayList<>();
	}

	private static Book book(final String pTitle, final int pYear, final Author pAuthor) {
		final Book b = new Book();
		b.mTitle = pTitle;
		b.mYear = pYear;
		b.mAuthor = pAuthor;
		return b;
	}

	public static void main(final String[] pArgs) throws Exception {
		final JcPersistenceAPI api = new JcPersistenceAPI(new JcPaDbConnector(new JcDb("jdbc:h2:mem:example", "sa", "")));
		final Author ann = new Author();
		ann.mName = "Ann";
		final Library library = new Library();
		// All three books point at the same Author object.
		library.mBooks.add(book("Rivers", 1999, ann));
		library.mBooks.add(book("Hills", 2005, ann));
		library.mBooks.add(book("Lakes", 2012, ann));
		api.save(library);
		System.out.println("saved library #" + library.mId + ": " + library.mBooks);

		api.reset();
		System.out.println("loaded library: " + api.loadInstance(Library.class, library.mId).mBooks);
		// The year is bound to the placeholder as the string parameter "2000".
		System.out.println("books after 2000: " + api.loadInstances(Book.class, "mYear > ?", "2000"));
		final Book rivers = api.loadInstance(Book.class, "mTitle = ?", "Rivers");
		System.out.println("deleted " + rivers + ": " + api.delete(rivers));
		System.out.println("all books: " + api.loadInstances(Book.class));
	}
}
