/*
 * Maps each layout name to a fixed int ID through public static final fields, so callers can write
 * LayoutIds.home instead of a bare number. The class has no methods or instance state and only
 * groups constants. Every field but authenticate is a compile-time constant written inline.
 * authenticate is a blank final assigned in the static initializer, and that changes how the
 * compiler treats reads of it.
 */
package com.dalralia.android.ciscolib;

/**
 * Resource IDs of layouts.
 */
public final class LayoutIds
{
	/**
	 * Inline values rise by exactly one per field down the list, from 2130903040 here to
	 * 2130903146 for web, 107 fields in all. The one value missing from the inline list,
	 * 2130903044, goes to authenticate in the static block.
	 */
	public static final int adl_screen_carousel = 2130903040;
	public static final int adl_screen_grid = 2130903041;
	public static final int adl_screen_list = 2130903042;
	public static final int appletselector = 2130903043;
	/**
	 * Blank final: it has no initializer here and gets one assignment in the static block below.
	 * So it is not a compile-time constant: classes that read it fetch the value at run time
	 * instead of having it copied into them, and it cannot be used as a switch case label.
	 */
	public static final int authenticate;
	public static final int autoform = 2130903045;
	public static final int base_form = 2130903046;
	public static final int binder_list = 2130903047;
	public static final int build_config_edit_text_item = 2130903048;
	public static final int build_config_list = 2130903049;
	public static final int build_config_option_dialog = 2130903050;
	public static final int build_config_option_list = 2130903051;
	public static final int build_config_quote = 2130903052;
	public static final int build_config_quote_config_summary = 2130903053;
	public static final int build_config_quote_item = 2130903054;
	public static final int build_config_save_dialog = 2130903055;
	public static final int build_config_text_container = 2130903056;
	public static final int build_config_text_container_item = 2130903057;
	public static final int build_config_text_container_item_line = 2130903058;
	public static final int build_config_text_item = 2130903059;
	public static final int build_config_top_item_info = 2130903060;
	public static final int camera = 2130903061;
	public static final int choose_top_item_list = 2130903062;
	public static final int cisco_cco_auth = 2130903063;
	public static final int collab_list = 2130903064;
	public static final int collab_view_content = 2130903065;
	public static final int container_item_filter = 2130903066;
	public static final int container_item_picker = 2130903067;
	public static final int data_sheets = 2130903068;
	public static final int datatable_list = 2130903069;
	public static final int datatable_list_item = 2130903070;
	public static final int datatable_update = 2130903071;
	public static final int datatable_view = 2130903072;
	public static final int download_file = 2130903073;
	public static final int drupal_node_list = 2130903074;
	public static final int drupal_top_content = 2130903075;
	public static final int dynlist_list = 2130903076;
	public static final int edit_account = 2130903077;
	public static final int edit_config = 2130903078;
	public static final int edit_container = 2130903079;
	public static final int edit_credentials = 2130903080;
	public static final int edit_license = 2130903081;
	public static final int edit_license_code_dialog = 2130903082;
	public static final int edit_settings = 2130903083;
	/**
	 * ViewIds also declares error, with the value 2131099672, so when both classes are statically
	 * imported an unqualified error becomes ambiguous.
	 */
	public static final int error = 2130903084;
	public static final int grid_icon = 2130903085;
	public static final int home = 2130903086;
	public static final int home_content_grid = 2130903087;
	public static final int input_base_one_col = 2130903088;
	public static final int input_base_two_cols = 2130903089;
	public static final int input_header1 = 2130903090;
	public static final int input_header2 = 2130903091;
	public static final int input_image = 2130903092;
	public static final int input_info = 2130903093;
	public static final int input_sectionheader = 2130903094;
	public static final int intro_image = 2130903095;
	public static final int intro_web = 2130903096;
	public static final int kb_post = 2130903097;
	/**
	 * The 24 list_item_ fields form the unbroken block 2130903098 to 2130903121 and follow the
	 * same one-step order as the rest.
	 */
	public static final int list_item_adl_screen = 2130903098;
	public static final int list_item_applet = 2130903099;
	public static final int list_item_binder = 2130903100;
	public static final int list_item_build_config = 2130903101;
	public static final int list_item_build_config_option = 2130903102;
	public static final int list_item_carousel = 2130903103;
	public static final int list_item_checked = 2130903104;
	public static final int list_item_collab_discussion = 2130903105;
	public static final int list_item_collab_document = 2130903106;
	public static final int list_item_collab_folder = 2130903107;
	public static final int list_item_container_item = 2130903108;
	public static final int list_item_drupal_node = 2130903109;
	public static final int list_item_dynlist = 2130903110;
	public static final int list_item_message_plugin = 2130903111;
	public static final int list_item_product = 2130903112;
	public static final int list_item_rss = 2130903113;
	public static final int list_item_rss_category = 2130903114;
	public static final int list_item_rss_date_title = 2130903115;
	public static final int list_item_rss_icon_title = 2130903116;
	public static final int list_item_rss_show_more = 2130903117;
	public static final int list_item_search_plugin = 2130903118;
	public static final int list_item_setting = 2130903119;
	public static final int list_item_slide = 2130903120;
	public static final int list_item_tree_plugin = 2130903121;
	public static final int message_plugin_info = 2130903122;
	public static final int message_plugin_list = 2130903123;
	public static final int play_game_question = 2130903124;
	public static final int post_community = 2130903125;
	public static final int product_details = 2130903126;
	public static final int rate_drupal_node = 2130903127;
	public static final int rss_feed_item = 2130903128;
	public static final int rss_feed_list = 2130903129;
	public static final int search_plugin_list = 2130903130;
	public static final int search_result_bar = 2130903131;
	public static final int search_web = 2130903132;
	public static final int set_account_app = 2130903133;
	public static final int set_applet = 2130903134;
	public static final int set_applet_carousel = 2130903135;
	public static final int settings_home = 2130903136;
	public static final int slides = 2130903137;
	public static final int splash = 2130903138;
	public static final int tabs_screen = 2130903139;
	public static final int top_products = 2130903140;
	public static final int tree_plugin_list = 2130903141;
	public static final int update_app = 2130903142;
	public static final int view_binder_item = 2130903143;
	public static final int view_drupal_node = 2130903144;
	public static final int view_kb_article = 2130903145;
	/**
	 * web closes the run at 2130903146. ViewIds has a field named web with a different value, so
	 * code that uses both classes must qualify the name with its class.
	 */
	public static final int web = 2130903146;

	/**
	 * Runs once, when the class is first initialized. Reading authenticate triggers that, but
	 * reading an inline constant does not. Java requires the blank final to be assigned exactly
	 * once here, so deleting or repeating the assignment stops compilation.
	 */
	static
	{
		// 2130903044 lies between appletselector (2130903043) and autoform (2130903045), so the
		// run of values has no gap.
		authenticate = 2130903044;
	}
}
