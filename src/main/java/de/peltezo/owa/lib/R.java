package de.peltezo.owa.lib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int btn_donotparticipate = 2131099749;
        public static final int btn_donotparticipate_pressed = 2131099750;
        public static final int btn_participate = 2131099751;
        public static final int btn_participate_pressed = 2131099752;
        public static final int button_donotparticipate_selector = 2131099754;
        public static final int button_participate_selector = 2131099755;
        public static final int logo = 2131099838;
        public static final int round_dialog = 2131099860;

        private drawable() {
        }
    }

    public static final class id {
        public static final int agofLogo = 2131165257;
        public static final int buttonContainerLayout = 2131165309;
        public static final int doNotParticipateButton = 2131165343;
        public static final int invitationText = 2131165396;
        public static final int invitationTitle = 2131165397;
        public static final int participateButton = 2131165493;
        public static final int scrollingContent = 2131165516;

        private id() {
        }
    }

    public static final class layout {
        public static final int invitation_dialog = 2131296322;

        private layout() {
        }
    }

    public static final class string {
        public static final int no_connection = 2131558665;
        public static final int slow_connection = 2131558755;

        private string() {
        }
    }

    public static final class style {
        public static final int invitationDialogTheme = 2131624331;

        private style() {
        }
    }
}
