// Stand-in for the host's query API: the comparators of a criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
	int EQUAL = 0;
}
