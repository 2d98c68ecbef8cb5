// Stand-in for Icepick's runtime: the type of the bundlers that the generated injectors hand in.
package icepick;

public interface Bundler<T> {
}
