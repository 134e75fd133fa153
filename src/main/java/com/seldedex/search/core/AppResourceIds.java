package com.seldedex.search.core;

/**
 * The app's resource ids under the names its classes use: each is the same entry of {@link R}.
 */
public class AppResourceIds {

    public static class IdResources {
        public static final int action_settings = R.id.action_settings;
        public static final int iv_add_search_history_item = R.id.iv_add_search_history_item;
        public static final int iv_remove_search_history_item = R.id.iv_remove_search_history_item;
        public static final int iv_search_result_listitem_icon = R.id.iv_search_result_listitem_icon;
        public static final int listview_search_history = R.id.listview_search_history;
        public static final int listview_suggestions_settings = R.id.listview_suggestions_settings;
        public static final int lv_web_suggestions = R.id.lv_web_suggestions;
        public static final int nexian_banner_layout = R.id.nexian_banner_layout;
        public static final int nexian_content = R.id.nexian_content;
        public static final int nexus_divider = R.id.nexus_divider;
        public static final int oscillator = R.id.oscillator;
        public static final int search_history_listview_item_layout = R.id.search_history_listview_item_layout;
        public static final int search_result_listitem_type_icon = R.id.search_result_listitem_type_icon;
        public static final int search_results_listview_item_layout = R.id.search_results_listview_item_layout;
        public static final int section_text_view = R.id.section_text_view;
        public static final int setting_container = R.id.setting_container;
        public static final int suggestion_list_view = R.id.suggestion_list_view;
        public static final int tv_message_subtitle = R.id.tv_message_subtitle;
        public static final int tv_message_title = R.id.tv_message_title;
        public static final int tv_search_result_title = R.id.tv_search_result_title;
        public static final int tv_web_category = R.id.tv_web_category;
        public static final int webview_eula = R.id.webview_eula;
        public static final int webview_privacy_policy = R.id.webview_privacy_policy;
    }

    public static class LayoutResources {
        public static final int activity_eula = R.layout.activity_eula;
        public static final int activity_privacy_policy = R.layout.activity_privacy_policy;
        public static final int activity_suggestion_settings = R.layout.activity_suggestion_settings;
        public static final int activity_suggestion_settings_no_drag = R.layout.activity_suggestion_settings_no_drag;
        public static final int dialog_speaknow = R.layout.dialog_speaknow;
        public static final int fragment_search_history = R.layout.fragment_search_history;
        public static final int fragment_settings = R.layout.fragment_settings;
        public static final int fragment_suggestions = R.layout.fragment_suggestions;
        public static final int fragment_web_suggestions = R.layout.fragment_web_suggestions;
        public static final int search_history_item = R.layout.search_history_item;
        public static final int search_result_item = R.layout.search_result_item;
        public static final int search_result_message_item = R.layout.search_result_message_item;
    }

    public static class StringResources {
        public static final int calendar_events_title = R.string.calendar_events_title;
        public static final int cancel = R.string.cancel;
        public static final int clear_history = R.string.clear_history;
        public static final int contacts_title = R.string.contacts_title;
        public static final int documents_title = R.string.documents_title;
        public static final int eula_url = R.string.eula_url;
        public static final int image_title = R.string.image_title;
        public static final int mailto = R.string.mailto;
        public static final int messages_title = R.string.messages_title;
        public static final int msg_internet_connection_error = R.string.msg_internet_connection_error;
        public static final int msg_internet_connection_error_alert = R.string.msg_internet_connection_error_alert;
        public static final int music_title = R.string.music_title;
        public static final int pref_eula = R.string.pref_eula;
        public static final int pref_privacy_policy = R.string.pref_privacy_policy;
        public static final int pref_search_suggestions = R.string.pref_search_suggestions;
        public static final int privacy_policy_url = R.string.privacy_policy_url;
        public static final int retry = R.string.retry;
        public static final int settings_app_version = R.string.settings_app_version;
        public static final int settings_eula = R.string.settings_eula;
        public static final int settings_privacy_policy = R.string.settings_privacy_policy;
        public static final int settings_search_history = R.string.settings_search_history;
        public static final int settings_search_suggestions = R.string.settings_search_suggestions;
        public static final int toast_longtap_to_reorder = R.string.toast_longtap_to_reorder;
        public static final int video_title = R.string.video_title;
    }

    public static class DrawableIds {
        public static final int card_background = R.drawable.card_background;
        public static final int custom_history_add_selector = R.drawable.custom_history_add_selector;
        public static final int custom_listview_item_selector = R.drawable.custom_listview_item_selector;
        public static final int default_contact = R.drawable.default_contact;
        public static final int default_document = R.drawable.default_document;
        public static final int default_event = R.drawable.default_event;
        public static final int default_message = R.drawable.default_message;
        public static final int default_music = R.drawable.default_music;
        public static final int default_video = R.drawable.default_video;
        public static final int default_web = R.drawable.default_web;
        public static final int microphone_selector = R.drawable.microphone_selector;
        public static final int search_clear_icon = R.drawable.search_clear_icon;
    }

    public static class ColorResources {
        public static final int clear_history = R.color.clear_history;
    }

    public static class MenuResources {
        public static final int main = R.menu.main;
    }

    public static class XmlResources {
        public static final int user_settings = R.xml.user_settings;
    }

    public static class StyleableIds {
        public static final int[] PulsingAnimatedView = R.styleable.PulsingAnimatedView;
        public static final int PulsingAnimatedView_centerImage = R.styleable.PulsingAnimatedView_centerImage;
        public static final int PulsingAnimatedView_pulseMaxExtend = R.styleable.PulsingAnimatedView_pulseMaxExtend;
        public static final int PulsingAnimatedView_pulsingImage = R.styleable.PulsingAnimatedView_pulsingImage;
        public static final int PulsingAnimatedView_pulsingInterval = R.styleable.PulsingAnimatedView_pulsingInterval;
    }
}
