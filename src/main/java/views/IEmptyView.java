/*
 * Callbacks for reporting empty, loading, network-failure and success states.
 */
package views;

public interface IEmptyView {
    void isEmpty();

    void loading();

    void onNetFail(Throwable e);

    void onSuccess();
}
