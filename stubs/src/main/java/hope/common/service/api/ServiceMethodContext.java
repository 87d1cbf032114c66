// Stand-in for the maker's hope.common.service module: the service method being called, handed
// to the aspects unchanged.
package hope.common.service.api;

public record ServiceMethodContext(String service, String method) {
}
