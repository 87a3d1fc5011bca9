/*
 * Callback receiving each provisioning result as a success or failure message string.
 */
package com.norvoro.smartklib;

public interface IProvisionCallback {
    void success(String message);
    void fail(String errorMessage);
}
