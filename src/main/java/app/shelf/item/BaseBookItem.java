package app.shelf.item;

/** Base of the book items: two items are the same book when their ids are equal. */
public abstract class BaseBookItem implements BookItem {

    @Override
    public boolean equals(Object other) {
        return other instanceof BookItem && getId().equals(((BookItem) other).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
