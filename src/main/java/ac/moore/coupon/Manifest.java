/*
 * Exposes the app's C2D_MESSAGE permission name as one constant string.
 */
package ac.moore.coupon;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ac.moore.coupon.permission.C2D_MESSAGE";
  }
}
