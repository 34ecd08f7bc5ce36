package app.shelf.item;

/** A book shown on the shelf widget: id, name, cover and the action that opens it. */
public interface BookItem {
    String getId();

    String getName();

    String getCoverUrl();

    String getActionUrl();

    default String coverUrl() {
        return getCoverUrl();
    }

    default String actionUrl() {
        return getActionUrl();
    }
}
