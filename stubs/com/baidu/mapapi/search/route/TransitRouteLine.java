// Stand-in for the Baidu map SDK's TransitRouteLine (a transit route result). The app only names it
// as a field type in TTApplication and never creates or reads one, so it is a type only.
package com.baidu.mapapi.search.route;

public class TransitRouteLine {
}
