package com.ralbenor.ixtero.camera;

/**
 * Stand-in for the device camera with its QR decoder (no camera on this host).
 * The QR code held in front of the lens is set with holdCode; each preview frame
 * "decodes" to that text, or to null while no code is in view.
 */
public class ScanCamera
{
    private static String codeInView;

    /** Puts a QR code carrying this text in front of the camera (null takes it away). */
    public static synchronized void holdCode(String text)
    {
        codeInView = text;
    }

    /** Takes one preview frame and decodes it: the text of the code in view, or null. */
    public static synchronized String decodeFrame()
    {
        return codeInView;
    }
}
