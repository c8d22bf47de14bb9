// Stand-in for MobSDK's OperationCallback (com.mob).
// Written for this project from the app's calls (GApplication.kt: `object : OperationCallback<Void>()`
// overriding onComplete and onFailure); not the original SDK's code.
package com.mob;

/** Result of an asynchronous MobSDK operation. An abstract class: subclass and override. */
public abstract class OperationCallback<T> {
    public void onComplete(T result) {
    }

    public void onFailure(Throwable throwable) {
    }
}
