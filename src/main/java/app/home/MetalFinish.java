/*
 * Lists the metal finishes, each with an ARGB colour, a stored key and a display label, and maps a
 * saved key back to its finish.
 */
package app.home;

public enum MetalFinish {
  WHITE(0xffe6e8eb, "white", "Trắng ngọc trai"), SILVER(0xffa6afb9, "silver", "Bạc ánh kim"),
  GRAPHITE(0xff555e69, "graphite", "Xám graphite"), BLACK(0xff202733, "black", "Đen ánh kim"),
  RED(0xffa51e32, "red", "Đỏ ruby"), BLUE(0xff1e4c87, "blue", "Xanh sapphire"),
  BRONZE(0xff80604b, "bronze", "Nâu đồng");
  public final int argb; public final String key, label;
  MetalFinish(int argb, String key, String label) { this.argb = argb; this.key = key; this.label = label; }
  /**
   * A null or unknown key returns WHITE; null does not throw, because equals is called on each
   * constant's key.
   */
  public static MetalFinish fromKey(String key) { for (MetalFinish value : values()) if (value.key.equals(key)) return value; return WHITE; }
}
