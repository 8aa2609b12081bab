/*
 * Drives alice's contacts tab through Robolectric: the header rows (organization tree, groups,
 * enterprise contacts, public accounts), a person's info screen, deleting and adding contacts,
 * searching and scanning a code. Each test finds list rows by their shown text through the
 * HomeScreen helpers, clicks them, and then reads the next screen from `screen` by its tag.
 * Changes to contacts are checked twice. The row must appear or vanish in the contact list within
 * ten seconds, and the group manager's user list for alice_mycontactgroup must then match.
 */
package com.ralbenor.ixtero.ui;

import static com.ralbenor.ixtero.ui.HomeScreen.clickRow;
import static com.ralbenor.ixtero.ui.HomeScreen.longClickRow;
import static com.ralbenor.ixtero.ui.HomeScreen.row;
import static com.ralbenor.ixtero.ui.HomeScreen.rowView;
import static com.ralbenor.ixtero.ui.HomeScreen.shows;
import static com.ralbenor.ixtero.ui.HomeScreen.text;
import static com.ralbenor.ixtero.ui.HomeScreen.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralbenor.ixtero.AppHost;
import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.camera.ScanCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;

/** Contacts, organization tree, groups, search and people, from the home screen of alice. */
public class ContactsScreensTest extends AliceAtHome {

	/**
	 * The list is looked up again through the contact tab's fragment view on each call, so callers
	 * always get the view the tab holds at that moment.
	 */
	private ListView contactList() {
		return (ListView) screen.tab("contact").getView().findViewById(R.id.country_lvcountry);
	}

	/** Opens a header row of my contacts (organization, groups) and waits for its screen. */
	private ListView openHeader(String title, String tag, int listId) {
		ListView contacts = contactList();
		// waitForRow returns the header's position once its title is listed. The row's own view is
		// then clicked, and the screen with the given tag must be shown before its list can be
		// read.
		rowView(contacts, waitForRow(contacts, title)).performClick();
		return (ListView) screen.shown(tag).getView().findViewById(listId);
	}

	private List<String> membersAtServer(String groupId) {
		List<String> names = new ArrayList<String>();
		// Only usernames are collected, so callers compare ids such as "carol" rather than the
		// display names ("Carol") that the list rows show.
		for (IxteroBindGroupUser u : IxteroBindGroupManager.getInstance().getBindGroupUser(groupId)) {
			names.add(u.getUsername());
		}
		return names;
	}

	@Test
	public void organizationTreeOpensSubDepartmentAndPersonInfo() {
		ListView tree = openHeader("Organization", "organization", R.id.organization_list);
		// The top level must have loaded before the test goes down the tree: first a department
		// row, then Bob inside it.
		waitForRow(tree, "Service Center");
		clickRow(tree, "研发部");
		clickRow(tree, "Bob");
		View info = screen.shown("personinfo").getView();
		assertEquals("Bob", text(info, R.id.personal_name));
		assertEquals("13800000002", text(info, R.id.mobile_number));
		assertEquals("Engineer", text(info, R.id.personal_duty));
		// The send-message button must be visible on the info screen of another user.
		assertEquals(View.VISIBLE, info.findViewById(R.id.personal_send_message).getVisibility());
	}

	@Test
	public void departmentOpensGroupChat() {
		ListView tree = openHeader("Organization", "organization", R.id.organization_list);
		// The long click makes the department the context-menu target. Selecting item 0 on the
		// organization fragment must then show a chat whose chattype is the multi-user value.
		longClickRow(tree, "Sales");
		Fragment org = screen.shown("organization");
		org.onContextItemSelected(new RoboMenuItem(0));
		Fragment chat = screen.shown("chat");
		assertEquals(ConversationType.multi.getValue(), chat.getArguments().getInt("chattype"));
	}

	@Test
	public void myContactsAreListedAtoZAndDeleteRemovesAtServer() {
		final ListView contacts = contactList();
		int bob = waitForRow(contacts, "Bob");
		int carol = waitForRow(contacts, "Carol");
		// Positions prove the A-to-Z order (Bob above Carol), and Bob's row must also show the
		// letter B.
		assertTrue(bob < carol);
		assertTrue(shows(rowView(contacts, bob), "B"));

		// Long-click Carol, then pick context item 0 on the contact tab. The poll allows up to
		// 10000 ms for her row to leave the list, so the membership check runs only after the list
		// has changed.
		longClickRow(contacts, "Carol");
		screen.tab("contact").onContextItemSelected(new RoboMenuItem(0));
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return row(contacts, "Carol") < 0;
			}
		}));
		List<String> left = membersAtServer("alice_mycontactgroup");
		assertFalse(left.contains("carol"));
		// Bob must still be a member, so the delete removed only the chosen contact.
		assertTrue(left.contains("bob"));
	}

	@Test
	public void addContactFindsUserByNameAndAddsHim() {
		final ListView contacts = contactList();
		waitForRow(contacts, "Bob");
		screen.tab("contact").getView().findViewById(R.id.top_header_chat).performClick();
		// The header button opens a popup menu. Robolectric's latest popup gives its item list,
		// and item 0 must lead to the add-contact screen.
		PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
		items.performItemClick(rowView(items, 0), 0, 0);

		View add = screen.shown("addcontact").getView();
		((EditText) add.findViewById(R.id.addcontact_search)).setText("Dave");
		// The name is typed before the search button is clicked, and then Dave's result row opens
		// his info screen.
		add.findViewById(R.id.search_enter_btn).performClick();
		clickRow((ListView) add.findViewById(R.id.searchadd_list), "Dave");

		View info = screen.shown("personinfo").getView();
		assertEquals("Dave", text(info, R.id.personal_name));
		info.findViewById(R.id.personal_add_contact).performClick();
		// After "add", the test waits for Dave to appear in the contact list, then checks that the
		// lower-case id dave is in the group.
		assertTrue(AppHost.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return row(contacts, "Dave") >= 0;
			}
		}));
		assertTrue(membersAtServer("alice_mycontactgroup").contains("dave"));
	}

	@Test
	public void searchFindsContactByName() {
		waitForRow(contactList(), "Carol");
		// The search screen is expected to be shown after screen.open. Typing the prefix "Car"
		// must narrow the list to exactly one row.
		screen.open(28, null);
		View search = screen.shown("search").getView();
		((EditText) search.findViewById(R.id.search_bar_et)).setText("Car");
		ListView found = (ListView) search.findViewById(R.id.search_list);
		assertEquals(1, found.getAdapter().getCount());
		clickRow(found, "Carol");
		assertEquals("Carol", text(screen.shown("personinfo").getView(), R.id.personal_name));
	}

	@Test
	public void groupsListShowsTheUsersGroups() {
		ListView groups = openHeader("Groups", "groups", R.id.group_list_join);
		waitForRow(groups, "Project Team");
		// Only groups that alice belongs to are listed, so Test Group must be absent (row returns
		// -1).
		assertEquals(-1, row(groups, "Test Group"));
		clickRow(groups, "Project Team");
		// Clicking the group must bring its member Carol into the same list view.
		waitForRow(groups, "Carol");
	}

	@Test
	public void aUserWithADutyLevelOpensTheEnterpriseContacts() {
		ListView list = openHeader("Enterprise contacts", "econtacts", R.id.econtacts_list);
		waitForRow(list, "Service Center");
	}

	@Test
	public void publicAccountsAreListedApartFromContactsAndOpenAChat() {
		ListView contacts = contactList();
		waitForRow(contacts, "Bob");
		ListView accounts = openHeader("公众号", "publicnumber", R.id.publicnublic_lv);
		// Each list excludes the other's entries: Bob is not among the accounts and News is not
		// among the contacts. Clicking News opens a chat with the target news_account.
		assertEquals(-1, row(accounts, "Bob"));
		assertEquals(-1, row(contacts, "News"));
		clickRow(accounts, "News");
		assertEquals("news_account", screen.shown("chat").getArguments().getString("chattarget"));
	}

	@Test
	public void scannedCodeOpensThatPersonsInfo() {
		waitForRow(contactList(), "Bob");
		screen.tab("contact").getView().findViewById(R.id.top_header_chat).performClick();
		ListView items = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.title_list);
		// Item 2 of the same popup starts scanning. ScanCamera holds the code "carol" before
		// screen.runForResult completes the pending scan, and the info screen must then show
		// Carol.
		items.performItemClick(rowView(items, 2), 2, 2);
		AppHost.pump(100);
		ScanCamera.holdCode("carol");
		screen.runForResult(host);
		assertEquals("Carol", text(screen.shown("personinfo").getView(), R.id.personal_name));
		// The home activity must stay open once the scan result has been handled.
		assertFalse(screen.home.isFinishing());
	}
}
