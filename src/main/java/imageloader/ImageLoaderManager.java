package imageloader;

/** Gives the app's image loader. */
public final class ImageLoaderManager {
    private ImageLoaderManager() {
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
