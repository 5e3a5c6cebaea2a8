package soap;

/**
 * Marks a stream message that carries a SOAP action request.
 */
public interface SoapRequestable {
}
