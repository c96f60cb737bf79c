/*
 * Declares an empty class that holds no fields or methods.
 */
package com.fenvitro.hackernews.libraries;

public class TexViewImageGetter {
}
