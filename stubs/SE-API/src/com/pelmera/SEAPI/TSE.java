// Stand-in for the SE-API: a TSE that a program holds.
package com.pelmera.SEAPI;

public interface TSE {
}
