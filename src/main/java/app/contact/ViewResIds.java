package app.contact;

// Dimension resource ids, named by their position in the dimension range.
public abstract class ViewResIds {
  /**
   * 0x7f050000 = 2131034112 is the base of the dimension range: the width of one of the five
   * entries that MainActivity fits across the screen.
   */
  public static int viewIdFirst = 2131034112;

  /**
   * 0x7f050001. The same entry width, which MainActivity scales the density by.
   */
  public static int viewIdSecond = 2131034113;

  /**
   * 0x7f050002. RoundImageView's corner radius.
   */
  public static int viewIdThird = 2131034114;

  /**
   * 0x7f050005. The vertical offset of the connection toasts.
   */
  public static int viewIdSixth = 2131034117;
}
