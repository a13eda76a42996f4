package cn.shuzilm.core;

/**
 * Stand-in for a Shuzilm SDK class the wrapper preloads; it has no members the code calls.
 */
public class DUHelper {
}
