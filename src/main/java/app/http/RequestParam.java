package app.http;

// one name=value pair of a request body (RequestService passes the name through loadDecrypted and
// the value through encrypt)
public class RequestParam {

    private final String name;
    private final String value;

    // constructor
    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

}
