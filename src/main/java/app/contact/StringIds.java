package app.contact;

// String resource ids; unnamed entries are keyed by their hex value.
public abstract class StringIds {

  /**
   * 0x7f0c0000 = 2131492864 is the base of the string range, and every entry is that base plus its
   * last hex digits. AboutFragment passes this value to TextView.setText(int), which resolves it
   * as a string resource.
   */
  public static int aboutTitle = 2131492864;

  /**
   * These fields are not final, so they are read at run time and cannot serve as switch case
   * labels. 0x7f0c0002 = 2131492866.
   */
  public static int string_7f0c0002 = 2131492866;

  public static int string_7f0c0004 = 2131492868;

  public static int string_7f0c0016 = 2131492886;

  public static int string_7f0c0018 = 2131492888;

  public static int string_7f0c0019 = 2131492889;

  public static int string_7f0c001a = 2131492890;

  public static int string_7f0c001b = 2131492891;

  public static int string_7f0c001c = 2131492892;

  public static int string_7f0c001f = 2131492895;
  
  public static int string_7f0c0021 = 2131492897;

  public static int string_7f0c0025 = 2131492901;

  public static int string_7f0c0027 = 2131492903;

  public static int string_7f0c0028 = 2131492904;

  public static int string_7f0c002a = 2131492906;

  public static int string_7f0c002b = 2131492907;

  public static int string_7f0c002c = 2131492908;

  public static int string_7f0c002e = 2131492910;

  public static int string_7f0c002f = 2131492911;

  public static int string_7f0c0031 = 2131492913;

  public static int string_7f0c0032 = 2131492914;

  public static int string_7f0c0034 = 2131492916;

  public static int string_7f0c0036 = 2131492918;

  public static int string_7f0c003a = 2131492922;

  public static int string_7f0c003b = 2131492923;

  public static int string_7f0c003c = 2131492924;

  public static int string_7f0c003e = 2131492926;

  public static int string_7f0c0042 = 2131492930;

  public static int string_7f0c0043 = 2131492931;

  public static int string_7f0c0050 = 2131492944;

  public static int string_7f0c0051 = 2131492945;

  public static int string_7f0c0053 = 2131492947;

  public static int string_7f0c0054 = 2131492948;

  public static int string_7f0c0055 = 2131492949;

  public static int string_7f0c0056 = 2131492950;

  public static int string_7f0c0057 = 2131492951;

  public static int string_7f0c0059 = 2131492953;
  
  public static int string_7f0c005b = 2131492955;
  
  public static int string_7f0c005f = 2131492959;
  
  public static int string_7f0c0060 = 2131492960;

  public static int string_7f0c0061 = 2131492961;

  public static int string_7f0c0063 = 2131492963;
  
  public static int string_7f0c0064 = 2131492964;
  
  public static int string_7f0c0065 = 2131492965;
  
  public static int string_7f0c0069 = 2131492969;

  public static int string_7f0c006a = 2131492970;

  public static int string_7f0c006b = 2131492971;

  public static int string_7f0c006c = 2131492972;

  public static int string_7f0c006d = 2131492973;

  public static int string_7f0c006e = 2131492974;

  public static int string_7f0c006f = 2131492975;

  public static int string_7f0c0070 = 2131492976;

  public static int string_7f0c0071 = 2131492977;
  
  public static int string_7f0c0075 = 2131492981;
  
  public static int string_7f0c0076 = 2131492982;
  
  public static int string_7f0c0077 = 2131492983;

  public static int string_7f0c0079 = 2131492985;
  
  public static int string_7f0c007a = 2131492986;
  
  public static int string_7f0c007b = 2131492987;
  
  public static int string_7f0c007c = 2131492988;
  
  public static int string_7f0c007d = 2131492989;
  
  public static int string_7f0c007e = 2131492990;

  public static int string_7f0c0080 = 2131492992;

  public static int string_7f0c0081 = 2131492993;

  public static int string_7f0c0084 = 2131492996;

  public static int string_7f0c0086 = 2131492998;

  public static int string_7f0c0088 = 2131493000;

  public static int string_7f0c008a = 2131493002;

  public static int string_7f0c0091 = 2131493009;

  /**
   * 0x7f0c009c = 2131492864 + 156 = 2131493020.
   */
  public static int string_7f0c009c = 2131493020;

  public static int string_7f0c009d = 2131493021;

  public static int string_7f0c00a0 = 2131493024;

  public static int string_7f0c00a3 = 2131493027;

  public static int string_7f0c00a4 = 2131493028;
  
  public static int string_7f0c00a6 = 2131493030;

  public static int string_7f0c00a7 = 2131493031;

  public static int string_7f0c00a8 = 2131493032;
  
  public static int string_7f0c00a9 = 2131493033;

  public static int string_7f0c00aa = 2131493034;
  
  public static int string_7f0c00ad = 2131493037;

  public static int string_7f0c00ae = 2131493038;

  public static int string_7f0c00b0 = 2131493040;

  public static int string_7f0c00b5 = 2131493045;

  public static int string_7f0c00b6 = 2131493046;
  
  public static int string_7f0c00b7 = 2131493047;
  
  public static int string_7f0c00b8 = 2131493048;
  
  public static int string_7f0c00ba = 2131493050;
  
  public static int string_7f0c00c0 = 2131493056;

  public static int string_7f0c00c4 = 2131493060;
  
  /**
   * 0x7f0c00cc = 2131492864 + 204. Gaps between names match gaps between values one for one.
   */
  public static int string_7f0c00cc = 2131493068;
  
  public static int string_7f0c00ce = 2131493070;
  
  public static int string_7f0c00cf = 2131493071;

  /**
   * 0x7f0c00d2 (2131492864 + 210). UserAgreementFragment passes this to setText(int). An int that
   * is not a string resource id throws Resources.NotFoundException there instead of showing the
   * number.
   */
  public static int userAgreementTitle = 2131493074;
}
