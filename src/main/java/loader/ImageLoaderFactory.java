package loader;

import imageloader.ImageLoader;

/** Gives the app's image loader. */
public final class ImageLoaderFactory {
    private ImageLoaderFactory() {
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
