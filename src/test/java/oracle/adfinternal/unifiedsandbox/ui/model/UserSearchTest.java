/*
 * Exercises the controller's two user lookups, searchUsers with an exact flag and listUsers with
 * '%' wildcards, against the users TestHost provides. It also checks the messages the host
 * collects when criteria are refused. A helper reduces each UserInfo list to its user names so
 * that results compare as ordered lists.
 */
package oracle.adfinternal.unifiedsandbox.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.adfinternal.unifiedsandbox.TestHost;

import org.junit.Test;

/** J1: the user search behind the access lists. */
public class UserSearchTest {
    private final TestHost host = TestHost.start("alice");
    private final UnifiedSandboxUIController controller = new UnifiedSandboxUIController();

    private static List<String> names(List<UserInfo> users) {
        List<String> names = new ArrayList<String>();
        for (UserInfo user : users) {
            names.add(user.getUserName());
        }
        return names;
    }

    @Test
    public void searchesExactAndWithWildcards() {
        // With the flag true and only the second criterion set, "Baker" matches exactly one user,
        // whose detail fields are checked next.
        List<UserInfo> exact = controller.searchUsers(null, "Baker", null, null, true);
        assertEquals(Arrays.asList("bob"), names(exact));
        assertEquals("bob@example.com", exact.get(0).getEmailAddress());
        assertEquals("carol", exact.get(0).getManager());
        // Exact search takes '%' literally.
        assertTrue(controller.searchUsers("Bo%", null, null, null, true).isEmpty());
        // Wildcards: a trailing or leading '%' matches anywhere, ignoring case; criteria are ANDed.
        assertEquals(Arrays.asList("bob"), names(controller.listUsers("bo%", null, null, null)));
        // "er%" hits all three users, and they come back in this order.
        assertEquals(Arrays.asList("alice", "bob", "carol"), names(controller.listUsers(null, "er%", null, null)));
        // '%carol' starts with '%', yet the search is accepted because another criterion, "er%",
        // does not.
        assertEquals(Arrays.asList("carol"), names(controller.listUsers(null, "er%", null, "%carol")));
        assertTrue(controller.listUsers("zed%", null, null, null).isEmpty());
        // None of the searches above may post a message; only the refusals in the next test do.
        assertTrue(host.messages().isEmpty());
    }

    @Test
    public void refusesEmptyCriteriaAndCriteriaThatAllStartWithPercent() {
        // Empty and blank strings count as no criterion, so this call returns nothing and posts
        // the first message.
        assertTrue(controller.listUsers("", null, " ", null).isEmpty());
        // Both given criteria start with '%', so the call is refused even with the exact flag
        // false, posting the second message.
        assertTrue(controller.searchUsers("%a", null, "%b", null, false).isEmpty());
        // Each message is two texts joined by " | ", listed in the order the refusals happened.
        assertEquals(Arrays.asList("Enter at least one search criterion. | Enter at least one search criterion.",
                                   "At least one search criterion must not start with %. | At least one search criterion must not start with %."),
                     host.messages());
    }
}
