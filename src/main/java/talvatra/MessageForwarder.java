/*
 * Passes each message, with or without a detail, straight to the description builder given at
 * construction, in the order the messages arrive.
 */
package talvatra;

class MessageForwarder
implements MessageSink {
    final DescriptionBuilder target;

    MessageForwarder(UpdateHandler owner, DescriptionBuilder builder) {
        this.target = builder;
    }

    @Override
    public void onMessage(String text) {
        this.target.append(text);
    }

    @Override
    public void onMessage(String text, String detail) {
        this.target.append(text, detail);
    }
}
