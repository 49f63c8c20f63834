// Stand-in for Google in-app billing's purchase type: never created, since nothing is ever bought.
package com.util;

public class Purchase {
}
