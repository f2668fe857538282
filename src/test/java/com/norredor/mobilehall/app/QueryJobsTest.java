package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.mineTab;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.rows;
import static com.norredor.mobilehall.Screens.start;
import static com.norredor.mobilehall.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The account's overview and its records by month, from the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class QueryJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(logIn("0181234567", "123456"));
    }

    private static View page(FragmentActivity screen, int index) {
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        return pages.get(index).getView();
    }

    private InformationActivity overview() {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_communication_services).performClick();
        CommunicationServicesActivity services = next(home, CommunicationServicesActivity.class);
        services.findViewById(R.id.layout_personal_information).performClick();
        InformationActivity information = next(services, InformationActivity.class);
        waitFor(() -> text(information, R.id.txt_money).length() > 0);
        return information;
    }

    @Test
    public void theOverviewShowsTheAccountItsPlanAndBalances() {
        InformationActivity information = overview();
        assertEquals("0181234567", text(information, R.id.txt_phone));
        assertTrue(text(information, R.id.txt_account).contains("Sok Dara"));
        assertEquals("12.5", text(information, R.id.txt_money));
        assertEquals("$12.5", text(information, R.id.txt_left_value));
        assertEquals("300", text(information, R.id.txt_haibi));
        assertEquals("850", text(information, R.id.txt_remainData));
        assertEquals("5.0", text(information, R.id.txt_recharge));

        information.findViewById(R.id.layout_my_combo).performClick();
        waitFor(() -> shadowOf(information).peekNextStartedActivity() != null);
        assertEquals(TariffSelectionActivity.class.getName(),
                shadowOf(information).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsAreListedByTheMonthChosen() {
        InformationActivity information = overview();
        information.findViewById(R.id.layout_my_call_detail).performClick();
        ProfessionDetailActivity calls = next(information, ProfessionDetailActivity.class);
        PullToRefreshListView thisMonth = page(calls, 0).findViewById(R.id.profession_detail_child_display);
        waitFor(() -> rows(thisMonth.getRefreshableView()) == 2);
        assertEquals("Total call charge: $0.45", text(calls, R.id.profession_detail_total));

        calls.findViewById(R.id.profession_detail_select_sec).performClick();
        PullToRefreshListView lastMonth = page(calls, 1).findViewById(R.id.profession_detail_child_display);
        waitFor(() -> rows(lastMonth.getRefreshableView()) == 1);

        calls.findViewById(R.id.profession_detail_select_thir).performClick();
        waitFor(() -> text(calls, R.id.profession_detail_total).equals("Total call charge: $0"));
        assertEquals(View.VISIBLE, page(calls, 2).findViewById(R.id.profession_detail_child_no_data).getVisibility());
    }

    @Test
    public void theBalanceDataAndRemainingDataSummaries() {
        MainActivity home = mineTab();
        home.findViewById(R.id.mine_recharge).performClick();
        RechargeActivity recharge = next(home, RechargeActivity.class);
        waitFor(() -> text(recharge, R.id.recharge_balance).length() > 0);
        assertEquals("$12.5", text(recharge, R.id.recharge_balance));
        assertEquals("$5.0", text(recharge, R.id.recharge_current_pay));
        assertEquals("$3.5", text(recharge, R.id.recharge_current_cost));

        home.findViewById(R.id.mine_flow).performClick();
        FlowActivity flow = next(home, FlowActivity.class);
        waitFor(() -> text(flow, R.id.flow_balance).length() > 0);
        assertEquals("850M", text(flow, R.id.flow_balance));

        InformationActivity information = overview();
        information.findViewById(R.id.btn_flux_chck_money).performClick();
        CheckMoneyActivity data = next(information, CheckMoneyActivity.class);
        waitFor(() -> text(data, R.id.txt_left_flux).length() > 0);
        assertEquals("500", text(data, R.id.txt_total_flux));
        assertEquals("850", text(data, R.id.txt_left_flux));
        assertEquals("3.0", text(data, R.id.txt_buyed_flux));
    }

    @Test
    public void theCheckDetailPagesListEachMonthsMovements() {
        InformationActivity information = overview();
        information.findViewById(R.id.btn_prestore_chck_detail).performClick();
        waitFor(() -> shadowOf(information).peekNextStartedActivity() != null);
        PreCheckDetailActivity deposit = next(information, PreCheckDetailActivity.class);
        ListView depositsIn = page(deposit, 0).findViewById(R.id.list_first);
        waitFor(() -> rows(depositsIn) == 1);
        assertEquals(1, rows(page(deposit, 0).findViewById(R.id.list_second)));
        assertEquals("10.0", text(deposit, R.id.txt_add_money));

        information.findViewById(R.id.btn_buyed_chck_detail).performClick();
        BuyedCheckDetailActivity bought = next(information, BuyedCheckDetailActivity.class);
        waitFor(() -> text(bought, R.id.radio_second).contains("/"));
        bought.findViewById(R.id.radio_second).performClick();
        ListView lastMonthsPurchases = page(bought, 1).findViewById(R.id.list_second);
        waitFor(() -> rows(lastMonthsPurchases) == 1);
        assertEquals("Night package", text(lastMonthsPurchases.getAdapter().getView(0, null, lastMonthsPurchases), R.id.txt_third));

        information.findViewById(R.id.btn_flux_chck_detail).performClick();
        FluxCheckDetailActivity data = next(information, FluxCheckDetailActivity.class);
        waitFor(() -> text(data, R.id.radio_second).contains("/"));
        data.findViewById(R.id.radio_second).performClick();
        ListView given = page(data, 1).findViewById(R.id.list_second);
        waitFor(() -> rows(given) == 1);

        information.findViewById(R.id.btn_foreign_currency_chck_detail).performClick();
        waitFor(() -> shadowOf(information).peekNextStartedActivity() != null);
        ForeignCurrencyCheckDetailActivity haibi = next(information, ForeignCurrencyCheckDetailActivity.class);
        waitFor(() -> text(haibi, R.id.radio_second).contains("/"));
        haibi.findViewById(R.id.radio_second).performClick();
        ListView spent = page(haibi, 1).findViewById(R.id.list_second);
        waitFor(() -> rows(spent) == 1);
        assertEquals(1, rows(page(haibi, 1).findViewById(R.id.list_first)));
    }

    @Test
    public void billsOrdersAndAnOrdersDetail() {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_refuel_discount).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        RefuelDiscountActivity refuel = next(home, RefuelDiscountActivity.class);
        waitFor(() -> ((ViewGroup) refuel.findViewById(R.id.layout_dot)).getChildCount() == 1);

        refuel.findViewById(R.id.layout_query_bill).performClick();
        QueryBillActivity bills = next(refuel, QueryBillActivity.class);
        bills.findViewById(R.id.radio_current_month).performClick();
        waitFor(() -> "$ 19.00".equals(text(bills, R.id.tv_money_sum)));
        assertEquals("$ 1.00", text(bills, R.id.tv_save_money_sum));

        refuel.findViewById(R.id.layout_query_transaction_record).performClick();
        QueryOrderActivity orders = next(refuel, QueryOrderActivity.class);
        ListView list = orders.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        QueryOrderDetailActivity detail = next(orders, QueryOrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_order_number).endsWith("O1001"));
        assertTrue(text(detail, R.id.tv_receiver).endsWith("Sea Fuel Station"));
    }
}
