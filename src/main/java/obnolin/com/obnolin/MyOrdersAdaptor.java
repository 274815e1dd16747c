/*
 * Shows the user's orders as cards in a RecyclerView, built from eight parallel string lists in
 * which index i of every list describes the same order. Binding a row fills its text, colours the
 * status and shows a pay button only for pending online orders whose payment is also pending.
 * Tapping a card stores the order number in the static Utils.orderno and swaps in
 * MyOrdersDetailFragment, which reads that field. Tapping pay opens a dialog where the user
 * chooses online or cash on delivery. The choice is kept in the shared field val and then either
 * starts the online payment screen or runs TaskTransaction to record cash on delivery.
 */
package obnolin.com.obnolin;

import LocalData.DataStore;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import avenues.lib.activity.WebViewActivity;
import avenues.lib.utility.AvenuesParams;

import java.util.ArrayList;
import java.util.List;

import utils.TaskTransaction;
import utils.Utils;

public class MyOrdersAdaptor extends RecyclerView.Adapter<MyOrdersAdaptor.MyOrdersAdaptorHolder> {
    FragmentActivity context;
    /**
     * Parallel per-order lists. They must all be at least as long as order_id, because
     * getItemCount uses only its size and each row reads every list at its position.
     */
    List<String> order_id;
    List<String> date;
    List<String> time;
    List<String> payment_method;
    List<String> order_amount;
    List<String> delivery_address;
    List<String> order_status;
    List<String> payment_status;
    MyOrdersDetailFragment myorders;
    CharSequence option[];
    /**
     * Payment choice of the open pay dialog: 0 for online, 1 for cash on delivery. A single field
     * serves every row, so only the dialog opened last sets it.
     */
    int val = 0;
    /**
     * These fixed values go as extras to WebViewActivity when an order is paid online; the
     * redirect and cancel URLs point to the same handler.
     */
    String rsaKeyUrl = "https://www.shop.example/webservices/ccavnuephpfiles/GetRSA.php";
    String redirectUrl = "https://www.shop.example/webservices/ccavnuephpfiles/ccavResponseHandler.php";
    String cancelUrl = "https://www.shop.example/webservices/ccavnuephpfiles/ccavResponseHandler.php";
    String accessCode = "YOUR_ACCESS_CODE";
    String merchantId = "YOUR_MERCHANT_ID";
    String currency = "INR";


    /**
     * Copies each list into a new ArrayList, so later changes to the caller's lists do not reach
     * the adapter. A list shorter than order_id makes that row's bind throw
     * IndexOutOfBoundsException.
     */
    public MyOrdersAdaptor(FragmentActivity context, List<String> order_id, List<String> date, List<String> time, List<String> payment_method, List<String> order_amount, List<String> delivery_address, List<String> order_status, List<String> payment_status) {
        this.context = context;
        this.order_id = new ArrayList<>(order_id);
        this.date = new ArrayList<>(date);
        this.time = new ArrayList<>(time);
        this.payment_method = new ArrayList<>(payment_method);
        this.order_amount = new ArrayList<>(order_amount);
        this.delivery_address = new ArrayList<>(delivery_address);
        this.order_status = new ArrayList<>(order_status);
        this.payment_status = new ArrayList<>(payment_status);
        option = new CharSequence[]{"Online", "Cash On Delivery"};
    }

    @Override
    public MyOrdersAdaptor.MyOrdersAdaptorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_orders_layout, parent, false);

        return new MyOrdersAdaptorHolder(view);
    }

    /**
     * Holders are recycled, so every state that depends on the order is set again on each bind:
     * texts, pay button visibility, status colour and both click listeners.
     */
    @Override
    public void onBindViewHolder(final MyOrdersAdaptor.MyOrdersAdaptorHolder holder, final int position) {
        holder.tv_order_id.setText("Order No. #" + order_id.get(position));
        holder.tv_order_date.setText("Scheduled for " + date.get(position) + " " + time.get(position));
        holder.tv_order_pmethod.setText("Payment Method: " + payment_method.get(position));
        holder.tv_order_oamount.setText("Total Amount Rs." + order_amount.get(position));
        holder.tv_order_status.setText("" + order_status.get(position));
        // Hidden first so that a recycled holder which showed the button for an earlier pending
        // order does not keep it. Only the pending branch below turns it back on.
        holder.bpaynow.setVisibility(View.GONE);

        // The status is matched ignoring case. "completed" is green and "pending" is orange (244,
        // 153, 6); anything else, an empty string included, is red.
        if (order_status.get(position).equalsIgnoreCase("completed")) {
            holder.tv_order_status.setTextColor(Color.GREEN);
        } else if (order_status.get(position).equalsIgnoreCase("pending")) {
            holder.tv_order_status.setTextColor(Color.rgb(244, 153, 6));

            // Unpaid online orders can be paid from the list
            if (payment_method.get(position).equalsIgnoreCase("ONLINE")) {
                // A payment status of "x", which the list fragment stores when the server sent
                // none, never matches here, so that order gets no button.
                if (payment_status.get(position).equalsIgnoreCase("pending")) {
                    holder.bpaynow.setVisibility(View.VISIBLE);
                }
            }

        } else {
            holder.tv_order_status.setTextColor(Color.RED);
        }
        holder.tv_order_d_address1.setText("" + delivery_address.get(position));

        holder.cv_myorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail fragment reads the order number from this static field when it builds
                // its view, so the field must be set before the transaction runs.
                Utils.orderno = order_id.get(position);
                myorders = new MyOrdersDetailFragment();
                // Replaces the content of rl_for_orders and adds the change to the back stack, so
                // Back returns to this list.
                context.getSupportFragmentManager().beginTransaction().replace(R.id.rl_for_orders, myorders).addToBackStack("orderdetail").commit();
            }
        });
        holder.bpaynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the choice each time the dialog opens, so a value left from an earlier
                // dialog does not carry over. Leaving the radio group untouched therefore means
                // online.
                val = 0;
                final Dialog dialogTransparent = new Dialog(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.paymnet_at_order, null);
                dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogTransparent.setContentView(view);

                RadioGroup rg = (RadioGroup) dialogTransparent.findViewById(R.id.rgroup);

                // 0 = online payment, 1 = cash on delivery
                rg.setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Only these two button ids change val; any other id leaves it as
                                // it was.
                                switch (checkedId) {
                                    case R.id.radioButton:
                                        val = 0;
                                        break;
                                    case R.id.radioButton2:
                                        val = 1;
                                        break;
                                }
                            }
                        });

                dialogTransparent.findViewById(R.id.bok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTransparent.dismiss();

                        // Copies this order's date and time into the DataStore singleton before
                        // either payment path runs.
                        DataStore.getinstance().day = date.get(position);
                        DataStore.getinstance().time = time.get(position);
                        // A val of 1 records cash on delivery through TaskTransaction with status
                        // "Success" and method "COD". Any other value opens the online payment
                        // screen.
                        if (val == 1)
                            new TaskTransaction("Success", context, order_id.get(position), "COD").execute("https://www.shop.example/webservices/update_payment_status_api.php");
                        else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra(AvenuesParams.ACCESS_CODE, accessCode);
                            intent.putExtra(AvenuesParams.MERCHANT_ID, merchantId);
                            // The order id and amount are passed as the strings from the lists,
                            // with no reformatting.
                            intent.putExtra(AvenuesParams.ORDER_ID, order_id.get(position));
                            intent.putExtra(AvenuesParams.CURRENCY, currency);
                            intent.putExtra(AvenuesParams.AMOUNT, order_amount.get(position));

                            intent.putExtra(AvenuesParams.REDIRECT_URL, redirectUrl);
                            intent.putExtra(AvenuesParams.CANCEL_URL, cancelUrl);
                            intent.putExtra(AvenuesParams.RSA_KEY_URL, rsaKeyUrl);

                            context.startActivity(intent);
                        }

                    }
                });
                dialogTransparent.findViewById(R.id.bcancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog and starts nothing.
                        dialogTransparent.dismiss();
                    }
                });
                dialogTransparent.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count comes from order_id alone.
        return order_id.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not need to find them
     * again.
     */
    public class MyOrdersAdaptorHolder extends RecyclerView.ViewHolder {
        TextView tv_order_id, tv_order_date, tv_order_pmethod, tv_order_oamount, tv_order_status, tv_order_d_address1;
        CardView cv_myorder;
        Button bpaynow;

        public MyOrdersAdaptorHolder(View itemView) {
            super(itemView);
            tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
            tv_order_date = (TextView) itemView.findViewById(R.id.tv_order_date);
            tv_order_pmethod = (TextView) itemView.findViewById(R.id.tv_order_pmethod);
            tv_order_oamount = (TextView) itemView.findViewById(R.id.tv_order_oamount);
            tv_order_status = (TextView) itemView.findViewById(R.id.tv_order_status);
            tv_order_d_address1 = (TextView) itemView.findViewById(R.id.tv_order_d_address1);
            cv_myorder = (CardView) itemView.findViewById(R.id.cv_myorder);
            bpaynow = (Button) itemView.findViewById(R.id.bpaynow);
        }
    }
}
