/*
 * Forwards every MessageSink message to a DescriptionBuilder: a single name goes to append, a pair
 * of names goes to add.
 */
package talvatra;

class ForwardingCallback implements MessageSink {
    final DescriptionBuilder builder;

    ForwardingCallback(final NameComparator comparator, final DescriptionBuilder builder) {
      this.builder = builder;
    }

    @Override
    public void onMessage(String name) {
      this.builder.append(name);
    }

    @Override
    public void onMessage(String nameA, String nameB) {
      this.builder.add(nameA, nameB);
    }
}
