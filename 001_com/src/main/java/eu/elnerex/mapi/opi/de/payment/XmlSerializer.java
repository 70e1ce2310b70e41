/*
 * Converts payment objects to XML strings and back through one Simple XML Persister built in the
 * constructor. The persister combines two parts: a registry strategy that sends
 * PrivateDataResponse and DefaultPrivateData to their own converters, and a matcher that supplies
 * text transforms for five enum types. It writes a UTF-8 XML declaration. Both serialize and
 * deserialize log the input on failure and rethrow it as a RuntimeException, so callers see only
 * unchecked errors.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.de.payment.convert.DefaultPrivateDataConverter;
import eu.elnerex.mapi.opi.de.payment.convert.PrivateDataResponseConverter;

import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class XmlSerializer {

  /**
   * Created lazily on the first instance() call. The constructor is public, so other code can
   * still build separate serializers, each with its own persister.
   */
  private static XmlSerializer instance;
  private       Matcher        matcher;

  public static XmlSerializer instance() {
    if (instance == null) {
      instance = new XmlSerializer();
    }
    return instance;
  }

  private final Persister persister;

  public XmlSerializer() {
    Registry registry = new Registry();
    RegistryStrategy strategy = new RegistryStrategy(registry);
    // System.setProperty sets these three values for the whole JVM, and does so again each time a
    // serializer is constructed.
    System.setProperty("hidden.javax.xml.stream.XMLInputFactory", "hidden.com.ctc.wstx.stax.WstxInputFactory");
    System.setProperty("hidden.javax.xml.stream.XMLOutputFactory", "hidden.com.ctc.wstx.stax.WstxOutputFactory");
    System.setProperty("hidden.javax.xml.stream.XMLEventFactory", "hidden.com.ctc.wstx.evt.WstxEventFactory");
    try {
      // Binding can throw a checked exception, so a failure here stops construction instead of
      // producing a serializer without these converters.
      registry.bind(PrivateDataResponse.class, PrivateDataResponseConverter.class);
      registry.bind(DefaultPrivateData.class, DefaultPrivateDataConverter.class);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    // Returns a transform only for RequestType, ResultState, Result, CardCircuit and DeviceTarget.
    // Returning null for any other class leaves that class to the persister's default handling.
    matcher = new Matcher() {
      @Override
      @SuppressWarnings("unchecked")
      public Transform match(Class type) {
        if (type.isEnum()) {

          if (type.equals(RequestType.class)) {
            return new RequestTypeTransform(type);
          } else if (type.equals(ResultState.class)) {
            return new StatusTransform(type);
          } else if (type.equals(Result.class)) {
            return new StateTransformer(type);
          } else if (type.equals(CardCircuit.class)) {
            return new CardCircuitTransform(type);
          } else if (type.equals(DeviceTarget.class)) {
            return new OutDeviceTargetTransform(type);
          }
        }
        return null;
      }
    };

    persister = new Persister(strategy, matcher, new Format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"));
  }

  /**
   * Maps Result constants to and from their toString() text. read checks the constants in
   * declaration order and returns null when none matches exactly.
   */
  private class StateTransformer implements Transform<Result> {
    private final Class type;

    public StateTransformer(Class type) {
      this.type = type;
    }

    @Override
    public Result read(String value) throws Exception {
      for (Object obj : type.getEnumConstants()) {
        if (obj.toString().equals(value)) {
          return (Result) obj;
        }
      }
      return null;
    }

    @Override
    public String write(Result value) throws Exception {
      return value.toString();
    }
  }

  private class OutDeviceTargetTransform implements Transform<DeviceTarget> {
    private final Class type;

    public OutDeviceTargetTransform(Class type) {
      this.type = type;
    }

    @Override
    public DeviceTarget read(String value) throws Exception {
      for (Object obj : type.getEnumConstants()) {
        if (obj.toString().equals(value)) {
          return (DeviceTarget) obj;
        }
      }
      return null;
    }

    @Override
    public String write(DeviceTarget value) throws Exception {
      return value.toString();
    }
  }

  /**
   * Unlike the other transforms, read compares ignoring case, so text that differs from a
   * constant's toString() only in letter case still resolves to that constant.
   */
  private class CardCircuitTransform implements Transform<CardCircuit> {
    private final Class type;

    public CardCircuitTransform(Class type) {
      this.type = type;
    }

    @Override
    public CardCircuit read(String value) {
      for (Object obj : type.getEnumConstants()) {
        if (obj.toString().equalsIgnoreCase(value)) {
          return (CardCircuit) obj;
        }
      }
      return null;
    }

    @Override
    public String write(CardCircuit value) {
      return value.toString();
    }
  }

  /**
   * Exact toString() matching for ResultState, returning null when nothing matches.
   */
  private class StatusTransform implements Transform<ResultState> {
    private final Class type;

    public StatusTransform(Class type) {

      this.type = type;
    }

    @Override
    public ResultState read(String value) throws Exception {
      for (Object obj : type.getEnumConstants()) {
        if (obj.toString().equals(value)) {
          return (ResultState) obj;
        }
      }
      return null;
    }

    @Override
    public String write(ResultState value) throws Exception {
      return value.toString();
    }
  }

  /**
   * Exact toString() matching for RequestType, returning null when nothing matches.
   */
  private class RequestTypeTransform implements Transform<RequestType> {
    private final Class type;

    public RequestTypeTransform(Class type) {

      this.type = type;
    }

    @Override
    public RequestType read(String value) throws Exception {
      for (Object obj : type.getEnumConstants()) {
        if (obj.toString().equals(value)) {
          return (RequestType) obj;
        }
      }
      return null;
    }

    @Override
    public String write(RequestType value) throws Exception {
      return value.toString();
    }
  }


  /**
   * Writes the object into memory, decodes the bytes as UTF-8, then removes each self-closing
   * element with no attributes. For example, <A><B/><C x="1"/></A> becomes <A><C x="1"/></A>. The
   * pattern allows only letters and digits, then optional whitespace, before />, so names
   * containing other characters are kept.
   */
  public String serialize(Object object) {
    var byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      persister.write(object, byteArrayOutputStream);
    } catch (Exception e) {
      MPALogging.log("Unable to serialize input: " + object);
      throw new RuntimeException(e);
    }
    try {
      String xml = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
      // strip empty self-closing elements
      return xml.replaceAll("<[A-Za-z0-9]+?\\s*?\\/>", "");

    } catch (UnsupportedEncodingException e) {
      MPALogging.log("Unable to encode input " + object + " using UTF-8");
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads in non-strict mode, so elements and attributes that the target class does not declare
   * are skipped instead of failing the read.
   */
  public <T> T deserialize(String input, Class<T> type) {
    try {
      return persister.read(type, input, false);
    } catch (Exception e) {
      MPALogging.log("Unable to deserialize input: " + input + " to type " + type.getSimpleName());
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the matcher instance that the persister also uses.
   */
  public Matcher matcher() {
    return matcher;
  }
}
