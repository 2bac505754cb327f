// Stand-in for the host's persistence: the error its store reports.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
}
