package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.click;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.mineTab;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.rows;
import static com.norredor.mobilehall.Screens.start;
import static com.norredor.mobilehall.Screens.text;
import static com.norredor.mobilehall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tariffs and packages, the business menu's services, the hubs, and buying and giving data. */
@RunWith(RobolectricTestRunner.class)
public class TariffJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home > communication > services, with the business menu's left entry chosen. */
    private HandleBusinessActivity business(String phone, String password, int entry) {
        assertTrue(logIn(phone, password));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_communication_services).performClick();
        CommunicationServicesActivity services = next(home, CommunicationServicesActivity.class);
        services.findViewById(R.id.layout_handle_business).performClick();
        HandleBusinessActivity business = next(services, HandleBusinessActivity.class);
        ListView left = business.findViewById(R.id.left_listview);
        left.performItemClick(left.getChildAt(entry), entry, entry);
        return business;
    }

    private static void choose(HandleBusinessActivity business, int item) {
        ListView right = business.findViewById(R.id.right_listview);
        right.performItemClick(right.getChildAt(item), item, item);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private MyTariffActivity tariff() {
        MainActivity home = mineTab();
        home.findViewById(R.id.mine_package).performClick();
        MyTariffActivity tariff = next(home, MyTariffActivity.class);
        waitFor(() -> text(tariff, R.id.tv_package).length() > 0);
        return tariff;
    }

    @Test
    public void aDataPackageIsOrderedPaidAndThenShownInTheTariff() {
        HandleBusinessActivity business = business("0181234567", "123456", 1);
        waitFor(() -> shadowOf(business).peekNextStartedActivity() != null);
        TariffSelectionActivity selection = next(business, TariffSelectionActivity.class);
        waitFor(() -> text(selection, R.id.txt_total_flux).length() > 0);
        assertEquals("500", text(selection, R.id.txt_total_flux));
        assertEquals("Freedom package 5 cents a minute", text(tariff(), R.id.tv_package));

        selection.findViewById(R.id.btn_order_double_one).performClick();
        assertEquals("Order the Tier 1 data package?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Done".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("Data package Tier 1", text(tariff(), R.id.tv_package));
    }

    @Test
    public void anOldPlanChangesItsVoiceAndSmsPackagesWhileTheBalanceLasts() {
        HandleBusinessActivity business = business("0187654321", "112233", 1);
        waitFor(() -> shadowOf(business).peekNextStartedActivity() != null);
        ComboActivity combo = next(business, ComboActivity.class);
        waitFor(() -> combo.getString(R.string.tariffsubscription_single5c).equals(text(combo, R.id.btn_voice_single_state_text)));
        combo.findViewById(R.id.btn_edit).performClick();
        TariffSubscriptionActivity subscription = next(combo, TariffSubscriptionActivity.class);
        click(subscription, R.id.btn_double_dot);
        click(subscription, R.id.btn_double_30yuan);
        subscription.findViewById(R.id.btn_msg_3dollar).performClick();
        subscription.findViewById(R.id.btn_timely).performClick();
        subscription.findViewById(R.id.btn_confirm).performClick();
        TariffSubscriptionResultActivity result = next(subscription, TariffSubscriptionResultActivity.class);
        waitFor(() -> result.getString(R.string.tariffsubscription_result_succeed).equals(text(result, R.id.tool_bar_title)));
        assertEquals("$30 voice and data", text(tariff(), R.id.tv_package));

        // $50 less $33 leaves too little for $20 of voice.
        click(subscription, R.id.btn_double_20yuan);
        subscription.findViewById(R.id.btn_confirm).performClick();
        TariffSubscriptionResultActivity refused = next(subscription, TariffSubscriptionResultActivity.class);
        waitFor(() -> refused.getString(R.string.tariffsubscription_result_fail).equals(text(refused, R.id.tool_bar_title)));
        assertEquals("$30 voice and data", text(tariff(), R.id.tv_package));
    }

    @Test
    public void internationalCallsAndRoamingSwitchAndStaySwitched() {
        HandleBusinessActivity business = business("0181234567", "123456", 3);
        choose(business, 1);
        InternationalCallsActivity calls = next(business, InternationalCallsActivity.class);
        waitFor(() -> "Off".equals(text(calls, R.id.tv_business_state)));
        calls.findViewById(R.id.btn_business_state).performClick();
        waitFor(() -> calls.findViewById(R.id.tv_succeed).getVisibility() == View.VISIBLE);
        choose(business, 1);
        InternationalCallsActivity again = next(business, InternationalCallsActivity.class);
        waitFor(() -> "On".equals(text(again, R.id.tv_business_state)));

        choose(business, 0);
        InternationalRoamingActivity roaming = next(business, InternationalRoamingActivity.class);
        waitFor(() -> "Off".equals(text(roaming, R.id.tv_business_state)));
        type(roaming, R.id.edit_phone, "012345");
        roaming.findViewById(R.id.btn_business_state).performClick();
        assertEquals(roaming.getString(R.string.handlebusiness_international_roaming_tip), ShadowToast.getTextOfLatestToast());
        type(roaming, R.id.edit_phone, "13912345678");
        roaming.findViewById(R.id.btn_business_state).performClick();
        waitFor(() -> roaming.findViewById(R.id.tv_succeed).getVisibility() == View.VISIBLE);
        choose(business, 0);
        InternationalRoamingActivity bound = next(business, InternationalRoamingActivity.class);
        waitFor(() -> "13912345678".equals(text(bound, R.id.tv_bind_number)));
    }

    @Test
    public void theServiceLanguageIsChangedFromTheMenu() {
        HandleBusinessActivity business = business("0181234567", "123456", 2);
        choose(business, 1);
        ChangeLanguageChineseActivity chinese = next(business, ChangeLanguageChineseActivity.class);
        waitFor(() -> text(chinese, R.id.tv_name).endsWith("Sok Dara"));
        assertEquals(View.VISIBLE, chinese.findViewById(R.id.tv_succeed).getVisibility());
    }

    @Test
    public void theNightPackageIsClaimedOnce() {
        assertTrue(logIn("0187654321", "112233"));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_communication_services).performClick();
        CommunicationServicesActivity services = next(home, CommunicationServicesActivity.class);
        services.findViewById(R.id.layout_night_meal).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Button claim = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_confirm);
        assertTrue(claim.isEnabled());
        claim.performClick();
        waitFor(() -> services.getString(R.string.night_success).equals(ShadowToast.getTextOfLatestToast()));

        services.findViewById(R.id.layout_night_meal).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_confirm).isEnabled());
        assertEquals(services.getString(R.string.night_already),
                ((Button) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_confirm)).getText().toString());
    }

    @Test
    public void boughtDataIsPaidFromTheBalanceAndAdded() {
        HandleBusinessActivity business = business("0181234567", "123456", 0);
        choose(business, 0);
        BuyFluxActivity buy = next(business, BuyFluxActivity.class);
        waitFor(() -> text(buy, R.id.txt_total_flux).length() > 0);
        type(buy, R.id.edit_amount, "2");
        buy.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        BuyFluxResultActivity result = next(buy, BuyFluxResultActivity.class);
        waitFor(() -> "Sok Dara".equals(text(result, R.id.txt_account)));

        // $3 bought 500 MB this month; $5 buys 900 MB in all, so 400 MB more.
        MainActivity home = mineTab();
        home.findViewById(R.id.mine_flow).performClick();
        FlowActivity flow = next(home, FlowActivity.class);
        waitFor(() -> "1250M".equals(text(flow, R.id.flow_balance)));

        type(buy, R.id.edit_amount, "11");
        buy.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        assertEquals("false", shadowOf(buy).getNextStartedActivity().getStringExtra("NORMAL_KEY"));
    }

    @Test
    public void dataIsGivenToAnotherNumberAndAnUnknownOneIsRefused() {
        HandleBusinessActivity business = business("0181234567", "123456", 0);
        choose(business, 1);
        DonateActivity give = next(business, DonateActivity.class);
        ListView balances = ((PullToRefreshListView) give.findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
        waitFor(() -> rows(balances) == 1);
        type(give, R.id.edit_target, "0180000000");
        type(give, R.id.edit_flux, "100");
        give.findViewById(R.id.btn_confirm).performClick();
        waitFor(give::isFinishing);
        assertEquals("false", shadowOf(give).getNextStartedActivity().getStringExtra("NORMAL_KEY"));

        choose(business, 1);
        DonateActivity again = next(business, DonateActivity.class);
        ListView balancesAgain = ((PullToRefreshListView) again.findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
        waitFor(() -> rows(balancesAgain) == 1);
        type(again, R.id.edit_target, "0187654321");
        type(again, R.id.edit_flux, "100");
        again.findViewById(R.id.btn_confirm).performClick();
        waitFor(again::isFinishing);
        assertEquals("true", shadowOf(again).getNextStartedActivity().getStringExtra("NORMAL_KEY"));

        assertTrue(logIn("0187654321", "112233"));
        MainActivity home = mineTab();
        home.findViewById(R.id.mine_flow).performClick();
        FlowActivity flow = next(home, FlowActivity.class);
        waitFor(() -> "300M".equals(text(flow, R.id.flow_balance)));
        assertFalse(flow.isFinishing());
    }

    @Test
    public void theConvenienceHubShowsItsAdvertsAndOpensItsTiles() {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_convenient_services).performClick();
        ConvenientServicesActivity convenience = next(home, ConvenientServicesActivity.class);
        android.widget.LinearLayout dots = convenience.findViewById(R.id.layout_dot);
        waitFor(() -> dots.getChildCount() == 1);
        convenience.findViewById(R.id.layout_search_seashop).performClick();
        next(convenience, ProgressWebViewActivity.class);
    }
}
