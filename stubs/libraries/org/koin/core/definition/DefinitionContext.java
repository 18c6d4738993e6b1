// Stand-in for org.koin.core.definition.DefinitionContext (a Koin 2.0 pre-release type, absent from Koin 2.0.1).
// The project's *Definition objects take it as the first argument of invoke and ignore it, and
// nothing builds one, so it carries nothing.
package org.koin.core.definition;

public class DefinitionContext {
}
