// Stand-in for the VK SDK's VKError: the error handed to a VKShareDialogListener; carries nothing.
package com.vk.sdk.api;

public class VKError {
}
