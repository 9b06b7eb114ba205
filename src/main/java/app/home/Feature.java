/*
 * Lists the vehicle settings shown in the settings UI, each with a numeric code, a category label
 * and a description. Constants sharing a category are declared next to each other, but their codes
 * do not follow declaration order.
 */
package app.home;

public enum Feature {
    UNLOCK(2, "Cửa & tiện ích", "Phạm vi mở khoá"),
    HORN(4, "Cửa & tiện ích", "Còi báo khi khoá xe"),
    AUTO_UNLOCK(5, "Cửa & tiện ích", "Tự động mở khoá"),
    SPEED_LOCK(6, "Cửa & tiện ích", "Tự khoá theo tốc độ"),
    RELOCK(7, "Cửa & tiện ích", "Tự động khoá lại"),
    TRUNK(8, "Cửa & tiện ích", "Đá mở cốp"),
    MIRRORS(13, "Cửa & tiện ích", "Gập gương tự động"),
    WELCOME(11, "Đèn xe", "Đèn chào · Welcome"),
    GUIDE(12, "Đèn xe", "Đèn dẫn đường"),
    LOCK_LIGHTS(3, "Đèn xe", "Đèn khi khoá / mở khoá"),
    DRL(9, "Đèn xe", "Đèn chiếu sáng ban ngày"),
    AMBIENT(10, "Đèn xe", "Đèn trang trí nội thất"),
    CHARGING(14, "Điện & hiển thị", "Sạc không dây"),
    CLOCK(1, "Điện & hiển thị", "Định dạng giờ trên xe"),
    LANGUAGE(15, "Điện & hiển thị", "Ngôn ngữ thông báo");

    public final String description;
    /**
     * Not the same as ordinal (CLOCK has code 1 but is declared fourteenth), so looking a Feature
     * up by code must compare this field.
     */
    public final int code;
    public final String category;

    Feature(int code, String category, String description) {
        this.code = code;
        this.category = category;
        this.description = description;
    }
}
