/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package ralnonex;

public class PhoneSystem
{
}
