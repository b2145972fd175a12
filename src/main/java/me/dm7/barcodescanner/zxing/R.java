package me.dm7.barcodescanner.zxing;

public final class R {
    public static final class layout{
        public static final int merge_camera_preview_view_finder = 2130903230;
    }

    public static final class integer{
        public static final int viewfinder_border_length = 2131492864;
        public static final int viewfinder_border_width = 2131492865;
    }

    public static final class id{
        public static final int view_finder_view = 2131690319;
        public static final int camera_preview = 2131690318;

    }

    public static final class color{
        public static final int viewfinder_border = 2131624254;
        public static final int viewfinder_laser = 2131624255;
        public static final int viewfinder_mask = 2131624256;
    }
}
