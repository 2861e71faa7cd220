/*
 * Stand-in for java.security.acl.Group, which Java 14 removed and the repository of Apache Sling Starter 11
 * still needs; stubs/start.sh patches it into java.base.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

	boolean addMember(Principal user);

	boolean removeMember(Principal user);

	boolean isMember(Principal member);

	Enumeration<? extends Principal> members();
}
