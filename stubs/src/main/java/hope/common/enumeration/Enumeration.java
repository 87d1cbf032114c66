// Stand-in for the maker's hope.common.enumeration module: an enum constant with a title and a code.
package hope.common.enumeration;

public interface Enumeration {

    String title();

    String code();
}
