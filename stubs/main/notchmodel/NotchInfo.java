// Stand-in for the notch-fit library's notch description (the library is not served).
package notchmodel;

public class NotchInfo {
    private final boolean notch;
    private final int width;
    private final int height;

    public NotchInfo(boolean notch, int width, int height) {
        this.notch = notch;
        this.width = width;
        this.height = height;
    }

    public boolean hasNotch() { return notch; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
