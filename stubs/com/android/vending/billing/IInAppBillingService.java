// Stand-in for the Google Play billing service's interface: only what MainActivity calls.
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
	abstract class Stub {
		public static IInAppBillingService asInterface(IBinder obj) {
			return obj == null ? null : (IInAppBillingService) obj
					.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
		}
	}
}
