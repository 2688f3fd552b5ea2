package unnamed;

/**
 * An intro slide that asks for a permission; the intro does not move past it until it is granted.
 */
public interface PermissionSlide {
    boolean isPermissionGranted();

    void onPermissionMissing();
}
