// Stand-in for the Destaxa SDK, its TEF host and its pinpad (no network, no device): see README.
// Each command returns at once and runs on a thread of its own. The card is chosen from a list in
// place of being read, and the host is a ledger in memory, shared by every instance of the process.
package br.com.destaxa.destaxasdk;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DestaxaSDK {

    /** onAbort code: cancelled by the operator. */
    public static final int CANCELADO = 1;
    /** onAbort code: refused, nothing to act on. */
    public static final int RECUSADO = 2;

    private static final String CARTOES = "VISA\nMASTERCARD\nELO";
    private static final List<HashMap<String, String>> LEDGER = new ArrayList<>();

    private final DestaxaSDKTransactionListener listener;
    private String host;
    private int porta;
    private String nome;
    private String macPinpad;

    private boolean aguardando;
    private boolean cancelado;
    private String resposta;

    private interface Comando {
        HashMap<String, String> executar() throws Recusa;
    }

    private static class Recusa extends Exception {
        private final int codigo;

        Recusa(int codigo) { this.codigo = codigo; }
    }

    public static void loadSDK(Context context) { }

    public DestaxaSDK(DestaxaSDKTransactionListener listener, Activity activity) {
        this.listener = listener;
    }

    public void configurar(String host, int porta, String versao, String nome, String textoPinpad, String macPinpad) {
        this.host = host;
        this.porta = porta;
        this.nome = nome;
        this.macPinpad = macPinpad;
        listener.onConfig();
    }

    private void executar(final String operacao, final Comando comando) {
        Thread thread = new Thread(() -> {
            listener.onBegin();
            listener.onProgress(operacao + " - " + host + ":" + porta + (macPinpad == null ? "" : " - PINPAD " + macPinpad));
            try {
                HashMap<String, String> dados = comando.executar();
                listener.onTransactionDone(dados);
                listener.onEnd();
            } catch (Recusa e) {
                listener.onAbort(e.codigo);
            } catch (IllegalArgumentException e) {
                listener.onDynamicFieldError(e.getMessage());
                listener.onEnd();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized String aguardarCampo(HashMap<String, String> campo) throws Recusa {
        aguardando = true;
        cancelado = false;
        resposta = null;
        listener.onRequestDynamicField(campo);
        try {
            while (resposta == null && !cancelado) wait();
        } catch (InterruptedException e) {
            cancelado = true;
        }
        aguardando = false;
        if (cancelado) throw new Recusa(CANCELADO);
        return resposta;
    }

    public synchronized void enviarCampoDinamico(String texto) {
        if (aguardando) {
            resposta = texto;
            notifyAll();
        }
    }

    public synchronized void cancelarProcessamento() {
        if (aguardando) {
            cancelado = true;
            notifyAll();
        }
    }

    private double lerValor() throws Recusa {
        HashMap<String, String> campo = new HashMap<>();
        campo.put("automacao_coleta_campo", "transacao_valor");
        String texto = aguardarCampo(campo);
        try {
            BigDecimal valor = new BigDecimal(texto);
            if (valor.signum() > 0) return valor.doubleValue();
        } catch (NumberFormatException e) { }
        throw new IllegalArgumentException("VALOR INVÁLIDO: " + texto);
    }

    private String escolherCartao() throws Recusa {
        HashMap<String, String> campo = new HashMap<>();
        campo.put("automacao_coleta_opcao", CARTOES);
        String cartao = aguardarCampo(campo);
        if (!Arrays.asList(CARTOES.split("\n")).contains(cartao)) throw new IllegalArgumentException("OPÇÃO INVÁLIDA: " + cartao);
        return cartao;
    }

    private static String formatar(double valor) {
        return String.format(Locale.ROOT, "%.2f", valor);
    }

    private HashMap<String, String> registrar(String mensagem, String tipo, double valor, int parcelas, boolean juros, String cartao) {
        synchronized (LEDGER) {
            int numero = LEDGER.size() + 1;
            String nsu = String.format(Locale.ROOT, "%06d", numero);
            String autorizacao = String.format(Locale.ROOT, "%06d", numero * 7919 % 1000000);
            String data = new SimpleDateFormat("dd/MM/yy", Locale.ROOT).format(new Date());
            String comprovante = tipo.toUpperCase(Locale.ROOT) + " " + cartao + "\nVALOR " + formatar(valor) + "\n" + parcelas + "X "
                    + (juros ? "COM JUROS" : "SEM JUROS") + "\nNSU " + nsu + " AUT " + autorizacao + "\n" + data;
            HashMap<String, String> dados = new HashMap<>();
            dados.put("mensagem", mensagem);
            dados.put("transacao_autorizacao", autorizacao);
            dados.put("transacao_nsu", nsu);
            dados.put("transacao_valor", formatar(valor));
            dados.put("transacao_pagamento", tipo);
            dados.put("transacao_parcela", String.valueOf(parcelas));
            dados.put("transacao_administradora", cartao);
            dados.put("transacao_data", data);
            dados.put("via_cliente", nome + "\nVIA CLIENTE\n" + comprovante);
            dados.put("via_estabelecimento", nome + "\nVIA ESTABELECIMENTO\n" + comprovante);
            LEDGER.add(new HashMap<>(dados));
            return dados;
        }
    }

    public void ativarTerminal(final String chave) {
        executar("ATIVAÇÃO", () -> {
            if (chave == null || chave.isEmpty()) throw new Recusa(RECUSADO);
            HashMap<String, String> dados = new HashMap<>();
            dados.put("mensagem", "TERMINAL ATIVADO PARA " + chave);
            return dados;
        });
    }

    public void pagar(final double valor, final String tipo, final int parcelas, final boolean juros) {
        executar("PAGAMENTO", () -> {
            double total = valor > 0 ? valor : lerValor();
            return registrar("TRANSAÇÃO APROVADA", tipo, total, parcelas, juros, escolherCartao());
        });
    }

    public void cancelarTransacao(final double valor, final String nsu, final String data) {
        executar("CANCELAMENTO", () -> {
            synchronized (LEDGER) {
                for (HashMap<String, String> venda : LEDGER) {
                    if (venda.get("transacao_nsu").equals(nsu) && venda.get("transacao_valor").equals(formatar(valor))
                            && venda.get("transacao_data").equals(data) && !venda.containsKey("cancelada")
                            && !"cancelamento".equals(venda.get("transacao_pagamento"))) {
                        venda.put("cancelada", "S");
                        return registrar("CANCELAMENTO APROVADO", "cancelamento", valor, 1, false, venda.get("transacao_administradora"));
                    }
                }
            }
            throw new Recusa(RECUSADO);
        });
    }

    public void obterRelatorio(final String data) {
        executar("RELATÓRIO", () -> {
            StringBuilder relatorio = new StringBuilder();
            BigDecimal total = new BigDecimal("0.00");
            synchronized (LEDGER) {
                for (HashMap<String, String> item : LEDGER) {
                    if (!item.get("transacao_data").equals(data)) continue;
                    boolean cancelada = item.containsKey("cancelada");
                    String tipo = item.get("transacao_pagamento");
                    relatorio.append("NSU ").append(item.get("transacao_nsu")).append(' ').append(tipo.toUpperCase(Locale.ROOT))
                            .append(' ').append(item.get("transacao_valor")).append(cancelada ? " CANCELADA" : "").append('\n');
                    if (!cancelada && !"cancelamento".equals(tipo)) total = total.add(new BigDecimal(item.get("transacao_valor")));
                }
            }
            HashMap<String, String> dados = new HashMap<>();
            dados.put("relatorio_transacoes", relatorio.append("TOTAL ").append(total).toString());
            return dados;
        });
    }

    public void obterComprovante() {
        executar("REIMPRESSÃO", () -> {
            HashMap<String, String> dados = new HashMap<>();
            synchronized (LEDGER) {
                if (LEDGER.isEmpty()) throw new Recusa(RECUSADO);
                HashMap<String, String> ultimo = LEDGER.get(LEDGER.size() - 1);
                for (String chave : new String[]{"via_cliente", "via_estabelecimento", "transacao_nsu"}) dados.put(chave, ultimo.get(chave));
            }
            return dados;
        });
    }
}
