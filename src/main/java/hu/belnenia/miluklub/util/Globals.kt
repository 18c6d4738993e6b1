/*
 * Holds the app's shared constants in one companion object: request codes that pair a started
 * activity with its result, Intent extra keys, preference keys, deep-link path pieces, analytics
 * names and values, paging sizes, delays and value limits. None of these members has behaviour,
 * and all are read statically as Globals.NAME. Most are compile-time constants, so their values
 * are copied into the using code when it is compiled. Several constants are defined from others,
 * so changing a base value moves every constant derived from it. The three list members are
 * ordinary mutable ArrayLists shared across the whole process.
 */
package hu.belnenia.miluklub.util

/**
 * Declares no state or methods of its own; every value lives in the companion object, so an
 * instance of this class gives nothing useful.
 */
class Globals {
    companion object {

        /**
         * A val rather than const because const cannot hold a list. It is one mutable ArrayList
         * created once, so an add or remove by any caller changes the subjects every later reader
         * sees. The 12 entries keep this order, so any code that picks a subject by position
         * depends on it.
         */
        val CONSULTING_SUBJECT_ARRAY: ArrayList<String> =
            arrayListOf(
                "Allergia",
                "Adattörlési kérelem",
                "Gyermek táplálása",
                "Gyermekgondozás",
                "Gyermekgyógyászat",
                "Nyereményjáték",
                "Szoptatás",
                "Technikai probléma",
                "Terhesség",
                "Termékek (általános információkérés)",
                "Termékreklamáció/visszajelzés",
                "Egyéb"
            )

        /**
         * Request codes 1 and 200 sit well below the 9001 chain further down, so no two request
         * codes in this object share a value.
         */
        const val IMAGE_CAPTURE_REQUEST_CODE = 1
        /**
         * Evaluates to 60000 milliseconds as an Int.
         */
        const val IMAGE_LOADING_TIMEOUT_IN_MILLIS = 1000 * 60     // 1 minute
        /**
         * The leading slash supplies the path separator when this name is appended to a base
         * directory path.
         */
        const val MEMORIES_DIRECTORY_IN_GALLERY = "/Miluklub"
        const val SELECT_PICTURE_REQUEST_CODE = 200
        /**
         * A standard MIME type string for JPEG data.
         */
        const val MEMORIES_FORMAT_FOR_CAMERA_IMAGES = "image/jpeg"

        /**
         * The chain below starts here and adds one per step: CONSENT 9002, FORUM_EDIT_COMMENT
         * 9003, ADD_CHILD_POPUP 9004, ADD_FETUS_POPUP 9005, ADD_FETUS_DATE_REQUEST_CODE_POPUP 9006
         * and ADD_FETUS_DATE_REQUEST_CODE_NORMAL 9007. Inserting a new code in the middle shifts
         * every later value by one, and any place that compares against the literal number instead
         * of the constant would then match the wrong request.
         */
        const val GOOGLE_SIGN_IN_REQUEST_CODE = 9001
        const val CONSENT_ACTIVITY_REQUEST_CODE = GOOGLE_SIGN_IN_REQUEST_CODE + 1
        const val FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE =
            CONSENT_ACTIVITY_REQUEST_CODE + 1
        const val ADD_CHILD_POPUP_REQUEST_CODE =
            FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE + 1
        const val ADD_FETUS_POPUP_REQUEST_CODE =
            ADD_CHILD_POPUP_REQUEST_CODE + 1
        /**
         * The popup and normal variants get separate codes, 9006 and 9007, so the two starting
         * points can be told apart when a result arrives.
         */
        const val ADD_FETUS_DATE_REQUEST_CODE_POPUP =
            ADD_FETUS_POPUP_REQUEST_CODE + 1
        const val ADD_FETUS_DATE_REQUEST_CODE_NORMAL =
            ADD_FETUS_DATE_REQUEST_CODE_POPUP + 1

        const val PASSWORD_MIN_LENGTH = 6
        const val ACTUAL_SCREEN_TOP_ARTICLES_COUNT = 4
        const val ACTUAL_SCREEN_TRACKING_CIRCLE_NAME_LINE_SIZE = 2
        const val FORUM_TOP_POPULAR_OR_RECOMMENDED_CONVERSATIONS_COUNT = 3
        const val FORUM_TOP_FAVOURITE_CONVERSATIONS_COUNT = 3
        const val FORUM_TOP_COMMENTED_CONVERSATIONS_COUNT = 3
        /**
         * A collapsed comment shows up to 3 lines and an expanded one up to 30, so expanding
         * allows ten times as many lines.
         */
        const val FORUM_COMMENT_MAX_LINES_COLLAPSED = 3
        const val FORUM_COMMENT_MAX_LINES_EXPANDED = 30

        /**
         * 280 days is exactly 40 weeks, the same week as TRACKING_WEEKLY_WEIGHT_END_WEEK further
         * down.
         */
        const val CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS = 280
        /**
         * Given in weeks, unlike the line above: 35 weeks is 245 days, which is 35 days before the
         * 280-day mark.
         */
        const val CHILD_BORN_SOON_THRESHOLD_IN_WEEKS = 35
        /**
         * Also in weeks, so comparing it with a day count needs 2 × 7 = 14 days.
         */
        const val CHILD_ALREADY_BORN_THRESHOLD_IN_WEEKS = 2

        /**
         * HTTP treats header names case-insensitively, so this lowercase spelling names the same
         * header as any capitalised form.
         */
        const val HEADER_PARAM_X_CONTENT_COUNT = "x-content-count"
        // POPULAR / RELEVANT articles
        const val HEADER_PARAM_X_VIEWTYPE_KEY = "x-viewtype"
        // for KB
        const val HEADER_PARAM_X_VIEWTYPE_POPULAR = "POPULAR"
        /**
         * POPULAR and RELEVANT are the two values defined here for HEADER_PARAM_X_VIEWTYPE_KEY.
         */
        const val HEADER_PARAM_X_VIEWTYPE_RELEVANT = "RELEVANT"

        // sort order values for the comments
        const val FORUM_COMMENT_ORDER_BY = 0
        const val FORUM_COMMENT_PAGING_SIZE_NORMAL = 10
        /**
         * Differs from FORUM_COMMENT_ORDER_BY (0), so the two comment lists can ask for different
         * orders.
         */
        const val FORUM_RELATED_CONVERSATION_COMMENT_ORDER_BY = 1
        /**
         * Half a second, in milliseconds.
         */
        const val FORUM_HIGHEST_UNREAD_COMMENT_SEQUENCE_TIMER_DELAY_IN_MILLIS = 500

        // MAX size for comment images: 1 MB
        const val FORUM_COMMENT_IMAGE_MAX_SIZE_IN_BYTES: Long = 1048576
        /**
         * Same page size as forum comments and knowledge-base articles: 10.
         */
        const val FORUM_CONVERSATION_PAGING_SIZE_NORMAL = 10
        /**
         * The forum and knowledge-base searches use the same values, 500 ms and a minimum of 3
         * characters. A 2-character input such as "ab" falls below that minimum.
         */
        const val FORUM_CONVERSATION_SEARCH_INPUT_DELAY_IN_MILLIS = 500
        const val FORUM_MIN_SEARCH_STRING_LENGTH = 3
        /**
         * 3500 ms is 3.5 seconds.
         */
        const val CONSULTING_MESSAGE_SENT_TOAST_DURATION_IN_MILLIS = 3500
        const val KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL = 10
        const val KNOWLEDGEBASE_ARTICLE_SEARCH_INPUT_DELAY_IN_MILLIS = 500
        const val KNOWLEDGEBASE_MIN_SEARCH_STRING_LENGTH = 3

        /**
         * Extra keys only have to be distinct from each other within one Intent or Bundle, because
         * putting a second value under a key already in use replaces the first. Both sides match
         * on the stored string, not on the constant name.
         */
        const val EXTRA_PARAM_CONSULTANT_ID = "EXTRA_PARAM_CONSULTANT_ID"
        const val EXTRA_PARAM_CHILD_ID = "EXTRA_PARAM_CHILD_ID"
        const val EXTRA_PARAM_FETUS_BIRTH_DATE = "EXTRA_PARAM_FETUS_BIRTH_DATE"
        const val EXTRA_PARAM_CHILD_TYPE = "EXTRA_PARAM_CHILD_TYPE"
        const val EXTRA_PARAM_ARTICLE_URL = "EXTRA_PARAM_ARTICLE_URL"
        const val EXTRA_PARAM_ARTICLE_CATEGORY_NAME = "EXTRA_PARAM_ARTICLE_CATEGORY_NAME"
        const val EXTRA_PARAM_ARTICLE_CATEGORY_ID = "EXTRA_PARAM_ARTICLE_CATEGORY_ID"
        const val EXTRA_PARAM_ARTICLE_SEARCH_STRING = "EXTRA_PARAM_ARTICLE_SEARCH_STRING"
        /**
         * The stored string differs from the constant name here (it says PARENT). The same holds
         * for EXTRA_PARAM_CATEGORY_NAME, EXTRA_PARAM_SYMPTOM_DIARY_TYPE,
         * EXTRA_PARAM_THIRDPARTY_TYPE, EXTRA_PARAM_IMAGE_URI and EXTRA_PARAM_HEADER_TYPE, so
         * anything that reads an extra by a literal key must use the stored value.
         */
        const val EXTRA_PARAM_CATEGORY_ID = "EXTRA_PARAM_PARENT_CATEGORY_ID"
        const val EXTRA_PARAM_CATEGORY_NAME = "EXTRA_PARAM_PARENT_CATEGORY_NAME"
        const val EXTRA_PARAM_CONVERSATION_ID = "EXTRA_PARAM_CONVERSATION_ID"
        const val EXTRA_PARAM_CONVERSATION_TYPE = "EXTRA_PARAM_CONVERSATION_TYPE"
        const val EXTRA_PARAM_CONVERSATION_COUNT = "EXTRA_PARAM_CONVERSATION_COUNT"
        const val EXTRA_PARAM_CONVERSATION_SEARCH_STRING = "EXTRA_PARAM_CONVERSATION_SEARCH_STRING"
        const val EXTRA_PARAM_COMMENT_ID = "EXTRA_PARAM_COMMENT_ID"
        const val EXTRA_PARAM_PUBLISHED_ARTICLE_COUNT = "EXTRA_PARAM_PUBLISHED_ARTICLE_COUNT"
        const val EXTRA_PARAM_COUPON_ID = "EXTRA_PARAM_COUPON_ID"
        const val EXTRA_PARAM_SYMPTOM_DIARY_ID = "EXTRA_PARAM_SYMPTOM_DIARY_ID"
        const val EXTRA_PARAM_SYMPTOM_DIARY_TYPE = "EXTRA_PARAM_SYMPTOM_DIARY_MODE"
        const val EXTRA_PARAM_BASIC_BODY_HEIGHT = "EXTRA_PARAM_BASIC_BODY_HEIGHT"
        const val EXTRA_PARAM_BASIC_BODY_WEIGHT = "EXTRA_PARAM_BASIC_BODY_WEIGHT"
        const val EXTRA_PARAM_BASIC_BODY_TWINS = "EXTRA_PARAM_BASIC_BODY_TWINS"
        const val EXTRA_PARAM_SYMPTOM_IS_TODAY = "EXTRA_PARAM_SYMPTOM_IS_TODAY"
        const val EXTRA_PARAM_WEEKLY_WEIGHT_ID = "EXTRA_PARAM_WEEKLY_WEIGHT_ID"
        const val EXTRA_PARAM_WEEKLY_WEIGHT_MODEL = "EXTRA_PARAM_WEEKLY_WEIGHT_MODEL"
        const val EXTRA_PARAM_GROWTH_DIARY_ID = "EXTRA_PARAM_GROWTH_DIARY_ID"
        const val EXTRA_PARAM_CONSENT_TYPE = "EXTRA_PARAM_CONSENT_TYPE"
        const val EXTRA_PARAM_CONSENT_CONTENT = "EXTRA_PARAM_CONSENT_CONTENT"
        const val EXTRA_PARAM_REGISTRATION_CONSENT = "EXTRA_PARAM_REGISTRATION_CONSENT"
        const val EXTRA_PARAM_TRACKING_TABINDEX = "EXTRA_PARAM_TRACKING_TABINDEX"
        const val EXTRA_PARAM_THIRDPARTY_TYPE = "EXTRA_PARAM_PLATFORM_TYPE"
        const val EXTRA_PARAM_THIRDPARTY_EMAIL = "EXTRA_PARAM_THIRDPARTY_EMAIL"
        const val EXTRA_PARAM_THIRDPARTY_GIVEN_NAME = "EXTRA_PARAM_THIRDPARTY_GIVEN_NAME"
        const val EXTRA_PARAM_THIRDPARTY_FAMILY_NAME = "EXTRA_PARAM_THIRDPARTY_FAMILY_NAME"
        const val EXTRA_PARAM_THIRDPARTY_NONCE = "EXTRA_PARAM_THIRDPARTY_NONCE"
        const val EXTRA_PARAM_IMAGE_URL = "EXTRA_PARAM_IMAGE_URL"
        const val EXTRA_PARAM_MORE_ABOUT_YOU_NAV = "EXTRA_PARAM_MORE_ABOUT_YOU_NAV"
        const val EXTRA_PARAM_MEMORY_KEY = "EXTRA_PARAM_MEMORY_KEY"
        const val EXTRA_PARAM_MEAL_MODEL_ID = "EXTRA_PARAM_MEAL_MODEL_ID"
        const val EXTRA_PARAM_MEAL_MODEL_DATE_AS_STRING = "EXTRA_PARAM_MEAL_MODEL_DATE_AS_STRING"
        const val EXTRA_PARAM_SHOULD_HIDE_BIRTH_CALCULATOR_SECTION = "EXTRA_PARAM_SHOULD_HIDE_BIRTH_CALCULATOR_SECTION"
        const val EXTRA_PARAM_IS_AFTER_POPUP_REGISTRATION = "EXTRA_PARAM_IS_AFTER_POPUP_REGISTRATION"
        const val EXTRA_PARAM_LABEL_TYPE = "EXTRA_PARAM_LABEL_TYPE"
        const val EXTRA_PARAM_LABEL_NAME = "EXTRA_PARAM_LABEL_NAME"
        const val EXTRA_PARAM_IMAGE_URI = "IMAGE_URI"
        const val EXTRA_PARAM_HEADER_TYPE = "HEADER_TYPE"

        const val TERMS_OF_USE_HTML_IDENTIFIER = "terms_of_use"
        const val DATA_PRIVACY_HTML_IDENTIFIER = "data_privacy"

        // the number of days after a child arrives home when the feeding (etetoles) option becomes available
        const val FEEDING_DAY_DIFFERENCE = 120

        // the number of days after a child arrives home when the junior menu should be downloadable
        const val JUNIOR_DRINK_DAY_DIFFERENCE = 330

        /**
         * Preference keys name stored values, so changing one of these strings leaves values saved
         * under the old string unread.
         */
        const val PREF_KEY_MUST_REFRESH_SCREEN_AFTER_POPUP_REGISTRATION_SUCCESS = "PREF_KEY_MUST_REFRESH_SCREEN_AFTER_POPUP_REGISTRATION_SUCCESS"

        // apple sign-in constants
        const val APPLE_PROVIDER_ADDRESS = "apple.com"
        const val PREF_KEY_APPLE_GIVEN_NAME = "PREF_KEY_APPLE_GIVEN_NAME"
        const val PREF_KEY_APPLE_FAMILY_NAME = "PREF_KEY_APPLE_FAMILY_NAME"

        /**
         * Ends with an underscore, so a key built by appending to it keeps the prefix and the
         * appended part visibly separate.
         */
        const val PREF_KEY_MEMORY_PREFIX = "MEMORY_"

        // preferences to store which InAppMessage is going to be shown on the next landing screen
        const val PREF_KEY_JUNIOR_DRINK = "PREF_KEY_JUNIOR_DRINK"
        const val PREF_KEY_FEEDING = "PREF_KEY_FEEDING"

        // does the user need to be informed about the forum rules, or is it already known?
        const val PREF_KEY_NEED_TO_SHOW_FORUM_RULES = "PREF_KEY_NEED_TO_SHOW_FORUM_RULES"

        // this preference string key will store if the logged in user ever changed
        const val PREF_KEY_WAS_LOGGED_IN_USER = "PREF_KEY_WAS_LOGGED_IN_USER"

        // this value will store the user's login event context
        const val PREF_KEY_REGISTRATION_ROOT_EVENT = "PREF_KEY_REGISTRATION_ROOT_EVENT"

        // if it is true, the ongoing registration is the popup,
        // if it is false, the registration started from an element that is always available for the landing view
        const val PREF_KEY_POPUP_REGISTRATION_STARTED = "PREF_KEY_POPUP_REGISTRATION_STARTED"
        /**
         * Both Facebook permission lists are mutable ArrayLists shared by every caller. The login
         * list asks only for email, while the full list has three entries, first_name, last_name
         * and email, so email appears in both.
         */
        val loginFacebookPermissionList: ArrayList<String> = arrayListOf("email")
        val fullFacebookPermissionList: ArrayList<String> = arrayListOf("first_name", "last_name", "email")
        /**
         * Despite PERCENT in the names, these are fractions. For example, 0.8 of a 2000-pixel
         * height is 1600 pixels, and 0.9 of it is 1800.
         */
        const val ADD_CHILD_POPUP_HEIGHT_PERCENT = 0.8
        const val INTERMEDIATE_POPUP_HEIGHT_PERCENT = 0.9
        const val DEEP_LINK_PASSWORD_RECOVERY_URL_PIECE = "password_recovery"
        const val DEEP_LINK_VALIDATION_CODE_URL_PIECE = "validation_code"
        /**
         * Holds two path segments joined by a slash, so it only matches where both segments appear
         * together in that order.
         */
        const val DEEP_LINK_CONVERSATION_URL_PIECE = "beszelgess/reszletek"

        /**
         * The calculator pieces and the three *_ARTICLE_URL values are each a single path segment
         * with no slash.
         */
        const val DEEP_LINK_BIRTH_CALCULATOR_URL_PIECE = "szuletesi-kalkulator"
        const val DEEP_LINK_GROWTH_CALCULATOR_URL_PIECE = "percentilis-kalkulator"
        const val DEEP_LINK_PREGNANT_WEIGHT_CALCULATOR_URL_PIECE = "varandos-sulykalkulator"
        const val DEEP_LINK_JUNIOR_DRINK = "tejalapu-taplalek-1-eves-korban-gum"
        const val DEEP_LINK_FEEDING_CALCULATOR_ARTICLE_URL = "a-hozzataplalas-utemezese-a-babanal-ht"
        const val DEEP_LINK_GROWTH_CALCULATOR_ARTICLE_URL = "a-percentilis-tablazat-es-gorbe-bf"
        const val DEEP_LINK_PREGNANT_WEIGHT_CALCULATOR_ARTICLE_URL = "terhesseg-hizas-sulygyarapodas-tr2"

        /**
         * A limit of 3 items, separate from the page size of 10 on the next line.
         */
        const val TRACKING_DAY_HISTORY_ITEMS_LIMIT = 3
        const val TRACKING_DAY_HISTORY_PAGING_SIZE = 10
        const val TRACKING_MEAL_SUMMARIES_PAGING_SIZE = 10

        const val TRACKING_MEAL_SEQUENCE_COUNT = 10
        const val TRACKING_MEAL_LIST_ITEM_SOLID_MEAL_COUNT = 12

        /**
         * From 0 to 36 spans 36 months, or 37 values when both ends are counted.
         */
        const val TRACKING_GROWTH_CALCULATOR_START_MONTH = 0
        const val TRACKING_GROWTH_CALCULATOR_END_MONTH = 36

        /**
         * Declared as Double, so decimal measurements compare against them without conversion.
         */
        const val TRACKING_GROWTH_HEIGHT_LIMIT = 150.0
        const val TRACKING_GROWTH_WEIGHT_LIMIT = 20.0
        const val TRACKING_GROWTH_HEAD_CIRCUM_LIMIT = 60.0
        /**
         * Aliases TRACKING_GROWTH_CALCULATOR_END_MONTH (36), so this limit and the calculator's
         * end month cannot drift apart.
         */
        const val TRACKING_GROWTH_MONTH_LIMIT = TRACKING_GROWTH_CALCULATOR_END_MONTH

        const val TRACKING_GROWTH_DIARIES_PAGING_SIZE = 15

        /**
         * Weeks 8 to 40 span 32 weeks, or 33 values when both ends are counted. The weight
         * calculator range below is defined from these two, so editing them changes both.
         */
        const val TRACKING_WEEKLY_WEIGHT_START_WEEK = 8
        const val TRACKING_WEEKLY_WEIGHT_END_WEEK = 40
        const val TRACKING_WEIGHT_CALCULATOR_START_WEEK = TRACKING_WEEKLY_WEIGHT_START_WEEK
        const val TRACKING_WEIGHT_CALCULATOR_END_WEEK = TRACKING_WEEKLY_WEIGHT_END_WEEK
        /**
         * The same 3 and 30 line counts as forum comments, but declared separately, so the two can
         * be changed independently.
         */
        const val TRACKING_WEIGHT_CALCULATOR_RESULTS_MAX_LINES_COLLAPSED = 3
        const val TRACKING_WEIGHT_CALCULATOR_RESULTS_MAX_LINES_EXPANDED = 30

        /**
         * 15 per page, the same as TRACKING_GROWTH_DIARIES_PAGING_SIZE.
         */
        const val TRACKING_WEEKLY_WEIGHTS_PAGING_SIZE = 15

        /**
         * Screen names passed to analytics as plain text; the text itself is the value that gets
         * recorded.
         */
        const val ANALYTICS_ACTUAL_SCREEN = "Aktuális"
        const val ANALYTICS_TERMS_SCREEN = "ÁSZF"
        const val ANALYTICS_KNOWLEDGEBASE_FULL_SCREEN = "Cikk főkategória lista"
        const val ANALYTICS_KNOWLEDGEBASE_RECOMMENDED_SCREEN = "Releváns cikkek"
        const val ANALYTICS_KNOWLEDGEBASE_SEARCH_SCREEN = "Cikk keresés"
        const val ANALYTICS_FORUM_FULL_SCREEN = "Fórum főkategória lista"
        const val ANALYTICS_FORUM_RELATED_SCREEN = "Saját beszélgetések"
        const val ANALYTICS_FORUM_SEARCH_SCREEN = "Beszélgetés lista"
        const val ANALYTICS_ARTICLE_DETAILS_SCREEN = "Cikk részletek"
        const val ANALYTICS_ARTICLE_SUB_CATEGORIES_SCREEN = "Cikk alkategória lista"
        const val ANALYTICS_SYMPTOMS_CHILD_SCREEN = "Gyerek napló"
        const val ANALYTICS_SYMPTOMS_MOTHER_SCREEN = "Szülő napló"
        const val ANALYTICS_SYMPTOMS_FETUS_SCREEN = "Magzat napló"
        const val ANALYTICS_PROFILE_CHILDREN_SCREEN = "Gyerek lista"
        const val ANALYTICS_PROFILE_COUPON_SCREEN = "Kupon lista"
        const val ANALYTICS_COUPON_DETAILS_SCREEN = "Kupon részletek"
        const val ANALYTICS_PROFILE_SCREEN = "Profil menü"
        const val ANALYTICS_PROFILE_ACCOUNT_MODIFY_SCREEN = "Profil részletek"
        const val ANALYTICS_PROFILE_ACCOUNT_CHANGE_PASSWORD_SCREEN = "Jelszó változtatás"
        const val ANALYTICS_SET_NEW_PW_SCREEN = "Jelszó visszaállítás"
        const val ANALYTICS_PROFILE_ACCOUNT_SCREEN = "Profil beállítások"
        const val ANALYTICS_FORUM_COMMENTS_SCREEN = "Fórum válasz lista"
        const val ANALYTICS_FORUM_SUB_CONVERSATION_CATEGORY_SCREEN = "Fórum alkategória lista"
        const val ANALYTICS_FORUM_CONVERSATION_DETAILS_SCREEN = "Fórum hozzászólás lista"
        const val ANALYTICS_FORUM_RULES_AND_ALIAS_SCREEN = "Becenév módosítás"
        const val ANALYTICS_EDIT_COMMENT_SCREEN = "Komment módosítás"
        const val ANALYTICS_CHILD_GROWTH_SCREEN = "Gyerek fejlődés"
        const val ANALYTICS_CHILD_HAS_ARRIVED_SCREEN = "Gratuláció"
        const val ANALYTICS_TRACKING_DAY_SCREEN = "Tünetnapló bejegyzés részletek"
        const val ANALYTICS_TRACKING_BIRTH_CALCULATOR_SCREEN = "Születés kalkulátor"
        const val ANALYTICS_TRACKING_DAYS_LIST_SCREEN = "Tünetnapló bejegyzés lista"
        const val ANALYTICS_CHILD_GROWTH_LIST_SCREEN = "Gyerek fejlődés lista"
        const val ANALYTICS_MOTHER_WEEKLY_WEIGHT_DETAILS_SCREEN = "Mama súlyválozás"
        const val ANALYTICS_MOTHER_WEEKLY_WEIGHT_LIST_SCREEN = "Mama súlyváltozás lista"
        const val ANALYTICS_MOTHER_ADD_BODY_MODEL_SCREEN = "Percentilis adatbevitel"
        const val ANALYTICS_REGISTRATION_SCREEN = "Regisztráció"
        const val ANALYTICS_LOGIN_SCREEN = "Bejelentkezés"
        const val ANALYTICS_FORGOTTEN_PASSWORD_SCREEN = "Elfelejtett jelszó"
        const val ANALYTICS_ONBOARDING_SCREEN = "Érkeztetés"
        const val ANALYTICS_PIN_ENTRY_SCREEN = "Kód ellenőrzés"
        const val ANALYTICS_SOCIAL_LOGIN_FAILED_SCREEN = "Hibás bejelentkezés"
        const val ANALYTICS_PLATFORM_PERMISSION_ERROR_SCREEN = "Hibás platform bejelentkezés"
        const val ANALYTICS_CONSULTANT_FORM_SCREEN = "Tanács kérés"
        const val ANALYTICS_CONSULTANT_DETAILS_SCREEN = "Specialista részletek"
        const val ANALYTICS_CONSULTANT_LIST_SCREEN = "Specialista lista"
        const val ANALYTICS_MORE_ABOUT_YOU_SCREEN = "Többet rólad"
        const val ANALYTICS_PLATFORM_REGISTRATION_CONFIRMATION_SCREEN = "Felhasználó megerősítés"
        const val ANALYTICS_CHILD_MEAL_SCREEN = "Étkezés napi bejegyzések lista"
        const val ANALYTICS_CHILD_MEAL_SUMMARIES_LIST_SCREEN = "Étkezés nap összegzés lista"
        /**
         * Holds the same text as ANALYTICS_CHILD_MEAL_SCREEN, so both constants record one and the
         * same screen name.
         */
        const val ANALYTICS_TRACKING_CHILD_DAILY_MEALS_LIST_SCREEN ="Étkezés napi bejegyzések lista"


        /**
         * Event names in lowercase snake case. Some have a capitalised partner further down, such
         * as ANALYTICS_FORUM "forum" and ANALYTICS_FORUM_CAPITAL "Forum", and the two spellings
         * are separate strings.
         */
        const val ANALYTICS_REGISTRATION = "registration"
        const val ANALYTICS_LOGIN = "login"

        // registration method values for analytics
        const val ANALYTICS_NORMAL_REGISTRATION_VALUE = 0L
        /**
         * Long values 0 to 3 give one number per registration method, with 0 for the normal path.
         * Another method would need an unused number, such as 4.
         */
        const val ANALYTICS_FACEBOOK_REGISTRATION_VALUE = 1L
        const val ANALYTICS_APPLE_REGISTRATION_VALUE = 2L
        const val ANALYTICS_GOOGLE_REGISTRATION_VALUE = 3L

        const val ANALYTICS_CATEGORY = "category"
        const val ANALYTICS_CATEGORY_LOGIN = "Login"
        const val ANALYTICS_LABEL = "label"
        const val ANALYTICS_SEARCH_LABEL = "search_label"

        const val ANALYTICS_KNOWLEDGEBASE = "knowledgebase"
        const val ANALYTICS_KNOWLEDGEBASE_CAPITAL = "Knowledgebase"
        const val ANALYTICS_ACTUAL = "actual"
        const val ANALYTICS_ACTUAL_CAPITAL = "Actual"
        const val ANALYTICS_ARTICLE_CATEGORY = "article_category"
        const val ANALYTICS_FETUS_BIRTHDATE = "fetus_birthdate"
        const val ANALYTICS_CHILD_GENDER = "child_gender"
        const val ANALYTICS_DEMOGRAPH = "demograph"
        const val ANALYTICS_CHILD_ARRIVED = "child_arrived"

        const val ANALYTICS_FORUM = "forum"
        const val ANALYTICS_FORUM_CAPITAL = "Forum"

        const val ANALYTICS_FETUS_DIARY = "fetus_diary"
        const val ANALYTICS_CHILD_SYMPTOMS = "child_symptoms"
        const val ANALYTICS_MOTHER_SYMPTOMS = "mother_symptoms"
        const val ANALYTICS_BABY_DIARY = "baby_diary"
        const val ANALYTICS_MOTHER_DIARY = "mother_diary"

        const val ANALYTICS_ADD_CHILD_SYMPTOM = "add_child_symptom"
        const val ANALYTICS_ADD_MOTHER_SYMPTOM = "add_mother_symptom"
        const val ANALYTICS_ALREADY_MEMBER = "already_member"
        const val ANALYTICS_FINISH_ABOUT = "finish_about"
        const val ANALYTICS_SKIP_ABOUT = "skip_about"
        const val ANALYTICS_LOOK_AROUND = "look_around"
        const val ANALYTICS_ADD_MOTHER_WEIGHT = "add_mother_weight"
        const val ANALYTICS_MOTHER_WEIGHT = "mother_weight"
        const val ANALYTICS_BIRTH_CALCULATOR = "birth_calculator"
        const val ANALYTICS_CHILD_PERCENTILE = "child_percentile"

        const val ANALYTICS_PROFILE_CAPITAL = "Profile"

        const val ANALYTICS_UPLOAD_MEMORY = "upload_memory"
        const val ANALYTICS_UPLOAD_PICTURE = "upload_picture"
        const val ANALYTICS_VALIDATE_REGISTRATION = "validate_registration"
        const val ANALYTICS_LIKE_COMMENT = "like_comment"
        const val ANALYTICS_CONSULTING = "consulting"
        const val ANALYTICS_BECOME_MEMBER = "become_member"
        const val ANALYTICS_FAVORITE_CONVERSATION = "favorite_conversation"
        const val ANALYTICS_REPORT_COMMENT = "report_comment"
        const val ANALYTICS_DELETE_COMMENT = "delete_comment"
        const val ANALYTICS_ADD_GROWTH= "add_growth"
        const val ANALYTICS_CHILD_CLASSIFICATION= "child_classification"
        const val ANALYTICS_CHILD_FOOD= "child_food"
        const val ANALYTICS_CONVERSATION_READ= "conversation_read"
        const val ANALYTICS_ARTICLE_READ= "article_read"
        const val ANALYTICS_RELATED_CONVERSATION= "related_conversation"
        const val ANALYTICS_CONVERSATION_RELATED_ARTICLE= "conversation_related_article"
        const val ANALYTICS_RELATED_ARTICLE= "related_article"
        const val ANALYTICS_ADD_MEAL= "add_meal"
        const val ANALYTICS_PARENT_ROLE= "parent_role"
        const val ANALYTICS_NEWSLETTER_SUBSCRIPTION= "newsletter_subscription"
        const val ANALYTICS_PASSWORD_RECOVERY= "password_recovery"
        const val ANALYTICS_EDIT_COMMENT= "edit_comment"
        const val ANALYTICS_PUT_COMMENT= "put_comment"
        const val ANALYTICS_ACTUAL_NAVIGATING = "actual_navigating"
        const val ANALYTICS_VIEW_COUPON = "view_coupon"
        const val ANALYTICS_ACTIVATE_COUPON = "activate_coupon"
        const val ANALYTICS_POPULAR_MEMORY = "popular_memory"
        const val ANALYTICS_COUPON_CAPITAL = "Coupon"
        const val ANALYTICS_MEMORIES_CAPITAL = "Memory"
        const val ANALYTICS_ONBOARDING_CAPITAL = "Onboarding"
        const val ANALYTICS_ABOUT_CAPITAL = "About"
        const val ANALYTICS_REGISTRATION_CAPITAL = "Registration"
        const val ANALYTICS_PASSWORD_CAPITAL = "Password"
        const val ANALYTICS_ARRIVED_CAPITAL = "Arrived"
        const val ANALYTICS_FETUS_CAPITAL = "Fetus"
        const val ANALYTICS_DIARY_CAPITAL = "Diary"

        // knowledgebase article constants
        const val KNOWLEDGEBASE_ARTICLE_DETAILS_CSS_URL = "knowledgebase/articles/articles.css?site=0"
        /**
         * The trailing slash keeps the CSS path above, knowledgebase/articles/articles.css, from
         * containing this marker, because "article" there is followed by "s" rather than "/".
         */
        const val KNOWLEDGEBASE_ARTICLE_DETAILS_DEEPLINK_IDENTIFIER = "knowledgebase/article/"
        /**
         * Has no trailing slash, so a substring check would also accept a longer segment that
         * merely begins with "cikk".
         */
        const val KNOWLEDGEBASE_ARTICLE_DETAILS_DEEPLINK_IDENTIFIER_HUN = "tudastar/cikk"
    }
}
