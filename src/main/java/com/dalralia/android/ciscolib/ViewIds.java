/*
 * Maps each view name to a fixed int ID through public static final fields, so code can refer to a
 * view as ViewIds.name instead of by number. Like LayoutIds, it has no methods or instance state
 * and lists its fields by name. Ten of the fields are blank finals set in the static initializer
 * rather than inline. Unlike the others, they are not compile-time constants, so they are read
 * from this class at run time and cannot serve as switch case labels.
 */
package com.dalralia.android.ciscolib;

/**
 * Resource IDs of views.
 */
public final class ViewIds
{
	/**
	 * Fields are listed in character-code order of their names (uppercase before lowercase), not
	 * by value, so neighbours need not have close values: acceptButton is 2131099834, while
	 * accountId, the next field, is 2131099739.
	 */
	public static final int acceptButton = 2131099834;
	public static final int accountId = 2131099739;
	public static final int addButton = 2131099695;
	public static final int addConfig = 2131099852;
	public static final int allProductsButton = 2131099828;
	public static final int answer = 2131099814;
	public static final int appletIcon = 2131099772;
	public static final int appletTitle = 2131099773;
	public static final int appletTitleBar = 2131099771;
	public static final int author = 2131099730;
	public static final int binderItem = 2131099797;
	public static final int body = 2131099675;
	public static final int bullet = 2131099716;
	public static final int buttonBar = 2131099683;
	public static final int buttons = 2131099749;
	public static final int callButton = 2131099811;
	public static final int cancelButton = 2131099682;
	public static final int carousel = 2131099777;
	public static final int carouselContent = 2131099775;
	public static final int carouselItemLabel = 2131099778;
	public static final int carouselSegmentedButtonGroup = 2131099776;
	public static final int categorizedProductsButton = 2131099829;
	public static final int category = 2131099723;
	public static final int categoryLabel = 2131099722;
	public static final int categoryTitle = 2131099789;
	public static final int categoryTitleText = 2131099808;
	/**
	 * ccoId is a blank final whose value, 2131099676, is assigned in the static block. As with the
	 * nine other such fields, adding an inline initializer here as well would not compile.
	 */
	public static final int ccoId;
	public static final int changeAccountButton = 2131099748;
	public static final int checkbox = 2131099803;
	public static final int chooseItem = 2131099857;
	public static final int clearButton = 2131099686;
	public static final int code = 2131099754;
	public static final int config = 2131099740;
	public static final int configDesc = 2131099801;
	public static final int configDiscount = 2131099706;
	public static final int configName = 2131099800;
	public static final int configNetPrice = 2131099707;
	public static final int configPrice = 2131099705;
	public static final int configQuantity = 2131099802;
	public static final int configSet = 2131099799;
	public static final int configSetName = 2131099713;
	public static final int container = 2131099743;
	public static final int containers = 2131099718;
	public static final int content = 2131099663;
	public static final int coverflow = 2131099659;
	public static final int coverflow2 = 2131099660;
	public static final int createButton = 2131099735;
	public static final int createExternalConfig = 2131099855;
	public static final int cylinder = 2131099655;
	public static final int dataSheetsButton = 2131099820;
	public static final int date = 2131099807;
	public static final int deleteButton = 2131099691;
	public static final int deleteConfig = 2131099850;
	public static final int deleteExternalConfig = 2131099856;
	public static final int desc = 2131099725;
	public static final int descLabel = 2131099724;
	public static final int description = 2131099708;
	public static final int discount = 2131099710;
	public static final int doneButton = 2131099833;
	public static final int downloadItemButton = 2131099822;
	public static final int editConfig = 2131099853;
	public static final int emailButton = 2131099812;
	public static final int emailConfig = 2131099849;
	public static final int empty = 2131099734;
	public static final int emptyItem = 2131099798;
	/**
	 * error gets 2131099672 in the static block. LayoutIds.error has a different value,
	 * 2130903084, so the two must not be mixed up when both classes are imported.
	 */
	public static final int error;
	/**
	 * error_message is a separate inline constant, 2131099758, whose value has no link to error.
	 */
	public static final int error_message = 2131099758;
	public static final int featuresButton = 2131099819;
	public static final int fieldContents = 2131099786;
	public static final int fields = 2131099737;
	public static final int flushButton = 2131099757;
	/**
	 * footerImage and footerText are both set in the static block, to 2131099681 and 2131099680.
	 */
	public static final int footerImage;
	public static final int footerText;
	public static final int gallery = 2131099665;
	public static final int grid = 2131099667;
	public static final int gridBanner = 2131099756;
	public static final int gridHeaderBar = 2131099768;
	public static final int gridIconImage = 2131099759;
	public static final int gridIconLabel = 2131099760;
	/**
	 * headerImage takes 2131099674 from the static block.
	 */
	public static final int headerImage;
	public static final int helpButton = 2131099785;
	public static final int homeMenu_settings = 2131099851;
	public static final int homeNoApplet_selectAppletButton = 2131099767;
	public static final int home_adBar = 2131099764;
	public static final int home_banner = 2131099763;
	public static final int home_content = 2131099765;
	public static final int home_noapplet = 2131099766;
	public static final int home_top = 2131099762;
	public static final int home_topmost = 2131099761;
	public static final int icon = 2131099794;
	public static final int image = 2131099720;
	public static final int info = 2131099736;
	public static final int infoItem = 2131099858;
	public static final int inputFields = 2131099670;
	public static final int inputTitle = 2131099745;
	public static final int inverted_cylinder = 2131099656;
	public static final int inverted_rotary = 2131099654;
	public static final int inverted_time_machine = 2131099662;
	public static final int inverted_wheel = 2131099658;
	public static final int item = 2131099688;
	public static final int itemTitle = 2131099744;
	public static final int items = 2131099715;
	public static final int label = 2131099784;
	public static final int labelSpacer = 2131099788;
	public static final int laterButton = 2131099831;
	public static final int left = 2131099649;
	public static final int linear = 2131099652;
	public static final int listPrice = 2131099709;
	public static final int loading = 2131099816;
	public static final int localItemsTitle = 2131099796;
	/**
	 * loginButton takes 2131099679 from the static block.
	 */
	public static final int loginButton;
	/**
	 * The menu_ fields fall between 2131099835 and 2131099862 and are interleaved in value with
	 * other IDs, such as homeMenu_settings at 2131099851.
	 */
	public static final int menu_addToBinder = 2131099846;
	public static final int menu_call = 2131099859;
	public static final int menu_delete = 2131099840;
	public static final int menu_deleteDownloaded = 2131099839;
	public static final int menu_download = 2131099838;
	public static final int menu_email = 2131099860;
	public static final int menu_feedback = 2131099844;
	public static final int menu_info = 2131099836;
	public static final int menu_rate = 2131099843;
	public static final int menu_refresh = 2131099842;
	public static final int menu_search = 2131099835;
	public static final int menu_shareViaEmail = 2131099845;
	public static final int menu_shareViaFacebook = 2131099861;
	public static final int menu_shareViaTwitter = 2131099862;
	public static final int menu_update = 2131099841;
	public static final int menu_view = 2131099837;
	public static final int message = 2131099669;
	public static final int middle = 2131099650;
	public static final int name = 2131099712;
	public static final int nameLabel = 2131099721;
	public static final int netPrice = 2131099711;
	public static final int noLicenseButton = 2131099750;
	public static final int note = 2131099830;
	public static final int notificationButton = 2131099770;
	public static final int okButton = 2131099755;
	public static final int optionsButton = 2131099741;
	public static final int overviewButton = 2131099817;
	public static final int pageControl = 2131099827;
	public static final int pageInfo = 2131099810;
	/**
	 * password takes 2131099677 from the static block, one above ccoId.
	 */
	public static final int password;
	public static final int playGameQuestionTop = 2131099813;
	public static final int powerButton = 2131099742;
	public static final int price = 2131099719;
	public static final int product = 2131099809;
	public static final int progress = 2131099781;
	public static final int pubDate = 2131099728;
	public static final int quantity = 2131099697;
	public static final int quantityRow = 2131099696;
	public static final int quantityText = 2131099717;
	public static final int question = 2131099793;
	public static final int quitButton = 2131099753;
	public static final int quoteConfig = 2131099854;
	public static final int quoteItems = 2131099704;
	public static final int ratingBar = 2131099731;
	public static final int refreshButton = 2131099687;
	public static final int removeButton = 2131099699;
	public static final int reqFlag = 2131099787;
	public static final int requestAccess = 2131099782;
	public static final int requestLicenseButton = 2131099752;
	public static final int resetPasswordButton = 2131099747;
	public static final int resetSearchButton = 2131099824;
	public static final int right = 2131099651;
	public static final int rotary = 2131099653;
	public static final int saveAndQuoteButton = 2131099714;
	public static final int saveButton = 2131099685;
	/**
	 * saveCcoId takes 2131099678 from the static block.
	 */
	public static final int saveCcoId;
	public static final int scrollGrid = 2131099774;
	public static final int searchButton = 2131099826;
	public static final int searchInput = 2131099825;
	public static final int searchResultBar = 2131099668;
	public static final int searchResultText = 2131099823;
	public static final int segmentedButtonGroup = 2131099664;
	public static final int selectButton = 2131099733;
	public static final int sendButton = 2131099684;
	public static final int sender = 2131099806;
	public static final int serverItemsTitle = 2131099795;
	public static final int setAppletButton = 2131099769;
	public static final int shareConfig = 2131099848;
	/**
	 * shareViaEmail holds 2131099865, the highest value in the class. menu_shareViaEmail is a
	 * distinct ID, 2131099845, and the two are not interchangeable.
	 */
	public static final int shareViaEmail = 2131099865;
	public static final int shareViaFacebook = 2131099863;
	public static final int shareViaTwitter = 2131099864;
	public static final int signUpButton = 2131099746;
	/**
	 * single holds 2131099648, the lowest value here, and left, middle and right follow at
	 * 2131099649 to 2131099651.
	 */
	public static final int single = 2131099648;
	public static final int skipAndDontShowAgainButton = 2131099791;
	public static final int skipButton = 2131099790;
	public static final int sortBy = 2131099727;
	public static final int specificationsButton = 2131099818;
	public static final int stats = 2131099732;
	public static final int status = 2131099804;
	public static final int story = 2131099815;
	public static final int submitButton = 2131099671;
	public static final int summary = 2131099805;
	public static final int tab1Content = 2131099693;
	public static final int tab2Content = 2131099694;
	public static final int tabhost = 2131099692;
	public static final int time_machine = 2131099661;
	/**
	 * title takes 2131099666 from the static block. It is the only static-block value outside
	 * 2131099672 to 2131099681.
	 */
	public static final int title;
	public static final int toggleViewMode = 2131099847;
	public static final int toolbar = 2131099738;
	/**
	 * top takes 2131099673 from the static block.
	 */
	public static final int top;
	public static final int totalDiscount = 2131099702;
	public static final int totalNetPrice = 2131099703;
	public static final int totalPrice = 2131099701;
	public static final int totalSummary = 2131099700;
	public static final int updateButton = 2131099698;
	public static final int updateDate = 2131099729;
	public static final int upgradeNeeded = 2131099783;
	public static final int uploadButton = 2131099726;
	public static final int useCodeButton = 2131099751;
	public static final int viewItemButton = 2131099821;
	/**
	 * ViewIds.web (2131099792) and LayoutIds.web (2130903146) share a name but not a value. Code
	 * that imports both statically must qualify web. Passing one where the other is expected still
	 * compiles, because both are plain ints.
	 */
	public static final int web = 2131099792;
	public static final int webContainer = 2131099832;
	public static final int webContent = 2131099779;
	public static final int webView = 2131099780;
	public static final int weblink2Button = 2131099690;
	public static final int weblinkButton = 2131099689;
	/**
	 * wheel is the last field by name. Nothing in the class checks that a new value differs from
	 * those already used.
	 */
	public static final int wheel = 2131099657;

	/**
	 * Runs once, on the first initialization of ViewIds. Reading any of the ten fields assigned
	 * here triggers it, while reading an inline constant does not, because the compiler copies
	 * inline values into the reading class. Each blank final must be assigned exactly once here,
	 * or compilation fails.
	 */
	static
	{
		// ccoId, password, saveCcoId and loginButton get the consecutive values 2131099676 to
		// 2131099679.
		ccoId = 2131099676;
		error = 2131099672;
		footerImage = 2131099681;
		// footerText (2131099680) is one below footerImage (2131099681) in value, although
		// footerImage comes first in the field list.
		footerText = 2131099680;
		headerImage = 2131099674;
		loginButton = 2131099679;
		password = 2131099677;
		saveCcoId = 2131099678;
		// Assignment order in this block does not matter, because no assignment reads another
		// field.
		title = 2131099666;
		// top, at 2131099673, lies between error and headerImage in value, and body's inline
		// 2131099675 fills the gap before ccoId.
		top = 2131099673;
	}
}
