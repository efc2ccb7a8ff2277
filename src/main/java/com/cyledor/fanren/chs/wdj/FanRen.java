package com.cyledor.fanren.chs.wdj;

import com.veltevio.BaseActivity;

/**
 * The launcher activity of this build; FRNotification opens it by its name.
 */
public class FanRen extends BaseActivity {
}
