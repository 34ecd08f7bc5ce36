package svga;

/** Replacement for SVGAPlayer-Android (JitPack com.github.yyued:SVGAPlayer-Android, not served): an animation's view box size, under the shrunk package name svga. */
public class VideoSize {
    private final double width;
    private final double height;

    public VideoSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
