package com.altania.e1.pagamentos.tef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.altania.e1.core.constant.Returns;
import com.altania.e1.core.constant.tef.TefDefines;
import com.altania.e1.pagamentos.R;
import com.altania.e1.pagamentos.exemplo.ExemploActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The example Activity as host, a Handler on the main looper that keeps what arrives, and the
 * dialog's own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTeste {

    protected ExemploActivity activity;
    protected final List<Message> recebidas = new ArrayList<>();
    protected final Handler host = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            recebidas.add(Message.obtain(msg));
        }
    };

    @Before
    public void preparar() throws Exception {
        activity = Robolectric.buildActivity(ExemploActivity.class).setup().get();
        // AltaniaTef is static: a new SDK session for each test.
        AltaniaTef.setProduto(TefDefines.DESTAXA);
    }

    /** Idles the main looper until the condition holds, while the SDK works on its threads. */
    protected void aguardar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; !condicao.getAsBoolean(); i++) {
            assertTrue("tempo esgotado", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The one Message the operation ends with; the next operation gets a new SDK session. */
    protected Message resultado() throws Exception {
        aguardar(() -> !recebidas.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recebidas.size());
        AltaniaTef.setProduto(TefDefines.DESTAXA);
        return recebidas.remove(0);
    }

    protected JSONObject sucesso() throws Exception {
        Message retorno = resultado();
        assertEquals(retorno.obj.toString(), Returns.SUCCESS, retorno.what);
        return new JSONObject((String) retorno.obj);
    }

    protected String erro() throws Exception {
        Message retorno = resultado();
        assertEquals(Returns.ERROR, retorno.what);
        return (String) retorno.obj;
    }

    /** A view of the dialog of the last operation started: its INICIAR is queued already. */
    protected <T extends View> T view(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the line of the option list once the SDK asks for a choice. */
    protected void escolher(String opcao) throws InterruptedException {
        ListView opcoes = view(R.id.options_api);
        aguardar(() -> opcoes.getVisibility() == View.VISIBLE && opcoes.getAdapter() != null);
        for (int i = 0; i < opcoes.getAdapter().getCount(); i++) {
            if (opcoes.getAdapter().getItem(i).equals(opcao)) opcoes.performItemClick(null, i, i);
        }
    }

    /** A debit sale paid with VISA, as a host app runs it. */
    protected JSONObject vender(String valor) throws Exception {
        new E1_AltaniaTef(activity).iniciarVendaDebito(valor, host);
        escolher("VISA");
        return sucesso();
    }
}
