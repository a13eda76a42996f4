package com.sylatec.library;

/**
 * What the game hands the SDK to collect its status through.
 */
public interface UnityStatusCollectorInterface {
}
