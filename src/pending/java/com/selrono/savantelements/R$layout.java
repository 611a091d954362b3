/*
 * Int identifiers of layout resources, each a key handed to a layout inflater to build a view tree
 * from that layout.
 */
package com.selrono.savantelements;

public final class R$layout {
    public static final int dialog_sub_service_selector = 2131558519;
    /**
     * exo_player_control_view and exo_player_view hold adjacent but separate identifiers, so each
     * layout must be inflated through its own constant.
     */
    public static final int exo_player_control_view = 2131558540;
    public static final int exo_player_view = 2131558541;
    public static final int layout_toolbar = 2131558781;
    public static final int qustom_dialog_layout = 2131558935;
    public static final int savant_numberpad_grid = 2131558944;
    public static final int savant_tab_indicator = 2131558945;
    public static final int security_action_buttons = 2131558953;
    public static final int security_directional_buttons = 2131558955;
    public static final int security_feedback_area = 2131558956;
    public static final int sub_service_list_item = 2131558978;
    public static final int view_bottom_sheet_dialog_container = 2131558992;
}
