// Stand-in for the contact-shield SDK's "safe" service base class; CSPersistService only uses
// Service's own onCreate/onDestroy/onBind.
package com.huawei.secure.android.common.activity;

import android.app.Service;

public abstract class a_2 extends Service {
}
