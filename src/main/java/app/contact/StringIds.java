/*
 * Holds string resource ids as public static ints in an abstract class used only as a namespace.
 * The fragments pass them to TextView.setText(int), which looks up the localized text rather than
 * showing the number. Values are listed in ascending order, from 2131492864 (0x7f0c0000) to
 * 2131493074 (0x7f0c00d2). As the fields are not final, each use reads the current value at run
 * time.
 */
package app.contact;

// String resource ids; unnamed entries are keyed by their hex value.
public abstract class StringIds {

  /**
   * 2131492864 is 0x7f0c0000, the first value. AboutFragment sets it as its title with
   * setText(int), so it must name a string resource or the lookup throws
   * Resources.NotFoundException.
   */
  public static int aboutTitle = 2131492864;

  public static int altitude_unit = 2131492866;

  public static int angle_unit = 2131492868;

  /**
   * appName and app_name are separate fields with different values, 0x7f0c0016 and 0x7f0c0018, so
   * they name two different strings; pick by value, not by the similar name.
   */
  public static int appName = 2131492886;

  public static int app_name = 2131492888;

  public static int bullet_weight_unit_imperial = 2131492889;

  public static int bullet_weight_unit_metric = 2131492890;

  /**
   * cancel, dialog_cancel, source_cancel and str_cancel hold four different ids. Each is read on
   * its own, and swapping one for another changes which string resource is shown.
   */
  public static int cancel = 2131492891;

  public static int connect = 2131492892;

  public static int connected = 2131492895;
  
  public static int connectionLost = 2131492897;

  public static int connectionRestored = 2131492901;

  public static int delete_failed_message = 2131492903;

  public static int delete_failed_title = 2131492904;

  public static int dialog_cancel = 2131492906;

  public static int dialog_confirm = 2131492907;

  public static int dialog_ok = 2131492908;

  public static int disconnected = 2131492910;

  public static int download_cancel = 2131492911;

  public static int download_cancelled = 2131492913;

  public static int download_failed = 2131492914;

  public static int download_file_exists_tips = 2131492916;

  public static int download_floder_hint = 2131492918;

  public static int download_play_toast = 2131492922;

  public static int edit_value_title = 2131492923;

  public static int fetch_failed = 2131492924;

  public static int fetch_success = 2131492926;

  public static int goToSettings = 2131492930;

  public static int humidity_unit = 2131492931;

  /**
   * The language fields are not contiguous. Czech at 2131492944 and Danish at 2131492945 follow
   * each other, but Dutch jumps to 2131492947, so no language id can be computed from the first
   * one.
   */
  public static int languageCzech = 2131492944;

  public static int languageDanish = 2131492945;

  public static int languageDutch = 2131492947;

  public static int languageEnglish = 2131492948;

  public static int languageFinnish = 2131492949;

  public static int languageFrench = 2131492950;

  public static int languageGerman = 2131492951;

  public static int languageHungarian = 2131492953;
  
  public static int languageItalian = 2131492955;
  
  public static int languageNorwegian = 2131492959;
  
  public static int languagePolish = 2131492960;

  public static int languagePortuguese = 2131492961;

  public static int languageRussian = 2131492963;
  
  public static int languageSimplifiedChinese = 2131492964;
  
  public static int languageSlovak = 2131492965;
  
  public static int languageSpanish = 2131492969;

  public static int languageSwedish = 2131492970;

  public static int languageTraditionalChinese = 2131492971;

  public static int loading = 2131492972;

  public static int loading_message = 2131492973;

  public static int muzzle_velocity_unit_imperial = 2131492974;

  public static int openSettings = 2131492975;

  public static int permissionDialogMessage = 2131492976;

  public static int permissionDialogTitle = 2131492977;
  
  public static int permissionMessage = 2131492981;
  
  public static int permissionTitle = 2131492982;
  
  public static int permission_no_write_tip = 2131492983;

  public static int pressBackAgainToExit = 2131492985;
  
  public static int pressure_unit = 2131492986;
  
  public static int requestFailed = 2131492987;
  
  public static int sight_height_unit_imperial = 2131492988;
  
  public static int sight_height_unit_metric = 2131492989;
  
  public static int source_cancel = 2131492990;

  public static int source_dialog_title = 2131492992;

  public static int source_download_done = 2131492993;

  public static int source_downloading_text = 2131492996;

  public static int source_ok = 2131492998;

  public static int str_cancel = 2131493000;

  public static int str_delete_failed_message = 2131493002;

  public static int str_delete_failed_title = 2131493009;

  public static int str_download_cancel = 2131493020;

  public static int str_download_cancelled = 2131493021;

  public static int str_download_fail = 2131493024;

  public static int str_download_file_exist = 2131493027;

  public static int str_download_no_selection = 2131493028;
  
  public static int str_download_progress_dialog_message = 2131493030;

  public static int str_download_progress_dialog_title = 2131493031;

  public static int str_download_progress_title = 2131493032;
  
  public static int str_download_success = 2131493033;

  public static int str_file_list_empty = 2131493034;
  
  public static int str_no = 2131493037;

  public static int str_ok = 2131493038;

  public static int str_permission = 2131493040;

  public static int str_permission_denied = 2131493045;

  public static int str_settings = 2131493046;
  
  public static int str_yes = 2131493047;
  
  public static int temperature_unit = 2131493048;
  
  public static int velocity_unit_metric = 2131493050;
  
  public static int waitMessage = 2131493056;

  public static int wind_velocity_unit_imperial = 2131493060;
  
  public static int zero_range_unit_imperial = 2131493068;
  
  public static int zero_range_unit_metric = 2131493070;
  
  /**
   * 2131493071 minus 2131492864 is 207, or 0xcf, so this is 0x7f0c00cf, matching its name. The
   * same subtraction gives the hex form of any other field here.
   */
  public static int string_7f0c00cf = 2131493071;

  /**
   * 2131493074, or 0x7f0c00d2, is the highest value here. UserAgreementFragment sets it as its
   * title with setText(int).
   */
  public static int userAgreementTitle = 2131493074;
}
