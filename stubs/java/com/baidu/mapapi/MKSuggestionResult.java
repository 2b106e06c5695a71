/*
 * Stand-in for the Baidu Map SDK 1.x (com.baidu.mapapi, not available here; a map renderer and a route
 * service are not rebuilt): a search result type that the app's listener receives but MKSearch here never sends.
 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
