/*
 * Reports whether a load ended in success or with a throwable.
 */
package cn.alletia.nga.device;

public interface LoadCallback {
    public void onSuccess();

    public void onFailure(Throwable throwable);
}
