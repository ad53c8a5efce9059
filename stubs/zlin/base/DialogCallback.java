// Stand-in for the zlin base library's DialogCallback: what a dialog's OK button runs.
package zlin.base;

public interface DialogCallback {
    void callback();
}
