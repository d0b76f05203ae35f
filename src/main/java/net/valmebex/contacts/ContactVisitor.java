/*
 * Callback that receives each contact item in turn from forEachContact.
 */
package net.valmebex.contacts;

public interface ContactVisitor {

    void visit(ContactItem contact);

}
